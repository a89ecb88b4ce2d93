/*
 * Marks a numeric field so the metric card lists it as metric.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

public class EmbeddingMetric extends EmbeddingField {
}
