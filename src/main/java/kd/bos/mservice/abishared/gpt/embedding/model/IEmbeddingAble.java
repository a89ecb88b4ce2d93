/*
 * Common contract for models whose text description is sent for embedding.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

public interface IEmbeddingAble {
	String getDescription();
}
