/*
 * Integer error codes for GPTFlowException; FLOW_EXECUTE_ERROR is its default code.
 */
package kd.bos.mservice.abishared.ai.action.exception;

public class ErrorCode {
    public static final int FLOW_EXECUTE_ERROR = 5200000;
    public static final int CONTENT_NOT_FOUND = 5200001;
    public static final int NO_PERMISSION = 5200002;
}
