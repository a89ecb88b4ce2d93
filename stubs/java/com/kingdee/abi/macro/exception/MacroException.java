// Stand-in for the core's macro error.
package com.kingdee.abi.macro.exception;

/**
 * A macro operation failed; carries an error code (0 when it wraps another failure).
 */
public class MacroException extends Exception {

    private final int errorCode;

    public MacroException(int errorCode) {
        super("Macro error " + errorCode);
        this.errorCode = errorCode;
    }

    public MacroException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
