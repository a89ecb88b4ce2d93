// Stand-in for the host's base exception of integration failures.
package com.kingdee.abi.common.exception;

/**
 * A failure while working with the host platform's data.
 */
public abstract class AbstractIntegratedException extends AbstractException {

    public AbstractIntegratedException(String message, int errorCode) {
        super(message, errorCode);
    }
}
