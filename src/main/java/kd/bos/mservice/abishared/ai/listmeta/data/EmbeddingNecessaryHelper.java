/*
 * Holds one static, replaceable check that decides whether a list page needs embedding; when none
 * is installed, every page needs it.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

public class EmbeddingNecessaryHelper {

    private static IEmbeddingNecessary impl;

    public static void setImpl(IEmbeddingNecessary impl) {
        EmbeddingNecessaryHelper.impl = impl;
    }

    public static boolean isNecessary(String pageId) {
        if (impl == null) {
            return true;
        }
        return impl.isNecessary(pageId);
    }
}
