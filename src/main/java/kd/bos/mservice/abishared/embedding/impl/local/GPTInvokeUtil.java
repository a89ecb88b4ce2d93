/*
 * Supplies the GPT and embedding service URLs; here both getters return null.
 */
package kd.bos.mservice.abishared.embedding.impl.local;

public class GPTInvokeUtil {
    public static String getGPTInvokeURL() {
        return null;
    }
    public static String getCosmicEmbeddingURL() {
        return null;
    }
}
