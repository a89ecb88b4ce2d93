/*
 * Business exception for GPT flows carrying an error code; constructors given no code use
 * FLOW_EXECUTE_ERROR, and AbstractGPTFormAction rethrows it wrapped in RuntimeException.
 */
package kd.bos.mservice.abishared.ai.action.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class GPTFlowException extends AbstractException {
    public GPTFlowException(int errorCode) {
        super(errorCode);
    }

    public GPTFlowException(String message) {
        super(message, ErrorCode.FLOW_EXECUTE_ERROR);
    }

    public GPTFlowException(String message, int errorCode) {
        super(message, errorCode);
    }

    public GPTFlowException(Throwable e) {
        super(e, ErrorCode.FLOW_EXECUTE_ERROR);
    }
}
