// Stand-in for the host AI platform's embedding result.
package kd.bos.gptas.common.embedding.model;

import java.util.List;

/**
 * One text's vector, with the model that made it.
 */
public class EmbeddingVector {
    private List<Float> vector;
    private String model;
    private int dimension;
    private String originalText;

    public List<Float> getVector() {
        return vector;
    }

    public void setVector(List<Float> vector) {
        this.vector = vector;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }
}
