// Stand-in for the core's macro execution error.
package com.kingdee.abi.macro.exception;

/**
 * Running a macro failed. Code 1200014: the linked entity is missing or keeps no data.
 */
public class MacroExecuteException extends MacroException {

    public MacroExecuteException(int errorCode) {
        super(errorCode);
    }

    public MacroExecuteException(Throwable cause) {
        super(cause);
    }
}
