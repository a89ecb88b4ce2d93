// Stand-in for the vector store's similarity measures.
package kd.ai.vdb.objects;

/**
 * How vectors are compared; the in-memory store ranks by cosine.
 */
public enum VectorSimilarity {
    COSINE
}
