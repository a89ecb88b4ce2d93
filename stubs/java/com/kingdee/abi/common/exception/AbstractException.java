// Stand-in for the host's base checked exception with an error code.
package com.kingdee.abi.common.exception;

/**
 * A checked exception carrying a numeric error code.
 */
public abstract class AbstractException extends Exception {

    private final int errorCode;

    /** No message. */
    public AbstractException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AbstractException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AbstractException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
