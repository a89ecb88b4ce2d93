// Stand-in for the vector store's client factory.
package kd.ai.vdb;

/**
 * Hands out clients of the in-memory vector store.
 */
public class VDBManager {
    public static VDBClient getDefaultClient() {
        return new VDBClient();
    }
}
