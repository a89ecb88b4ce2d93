// Stand-in for the host AI platform's embedding failure.
package kd.bos.gptas.common.embedding.exception;

import kd.bos.gptas.common.GptasErrorCode;

/**
 * An embedding failure; the message starts with the error code.
 */
public class EmbeddingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EmbeddingException(GptasErrorCode code, String message) {
        super(code + ": " + message);
    }

    public EmbeddingException(GptasErrorCode code, String message, Throwable cause) {
        super(code + ": " + message, cause);
    }
}
