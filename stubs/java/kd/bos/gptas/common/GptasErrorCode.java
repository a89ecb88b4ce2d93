// Stand-in for the host AI platform's error codes.
package kd.bos.gptas.common;

/**
 * Error codes of the embedding calls.
 */
public enum GptasErrorCode {
    /** The embedding call failed for an unexpected reason. */
    EMBEDDING_ERROR,
    /** The embedding service answered with an error code. */
    EMBEDDING_SERVICE_ERROR,
    /** The model's answer could not be read. */
    EMBEDDING_MODEL_ERROR
}
