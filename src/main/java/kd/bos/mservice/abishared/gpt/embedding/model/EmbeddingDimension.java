/*
 * Marks a non-numeric field of a metric source, listed as dimension.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

public class EmbeddingDimension extends EmbeddingField {

}
