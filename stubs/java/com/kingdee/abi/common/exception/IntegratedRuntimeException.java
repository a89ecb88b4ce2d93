// Stand-in for the host's unchecked integration failure.
package com.kingdee.abi.common.exception;

/**
 * An unchecked failure while working with the host platform's data.
 */
public class IntegratedRuntimeException extends RuntimeException {
}
