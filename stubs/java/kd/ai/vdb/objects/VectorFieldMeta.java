// Stand-in for the vector store's vector field.
package kd.ai.vdb.objects;

/**
 * A fixed-length vector field; inserted vectors must have this dimension.
 */
public class VectorFieldMeta extends FieldMeta {
    private final int dimension;

    /**
     * Only cosine similarity is offered, so the measure is not kept.
     */
    public VectorFieldMeta(String name, DataType type, int dimension, VectorSimilarity similarity) {
        super(name, type);
        this.dimension = dimension;
    }

    public int getDimension() {
        return dimension;
    }
}
