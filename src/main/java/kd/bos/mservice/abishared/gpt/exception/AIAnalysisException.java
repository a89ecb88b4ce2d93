/*
 * Exception type for the AI analysis code that always carries an integer error code, alone or with
 * a message or a wrapped cause, all passed on to AbstractException.
 */
package kd.bos.mservice.abishared.gpt.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class AIAnalysisException extends AbstractException {

    public AIAnalysisException(int errCode) {
        super(errCode);
    }

    public AIAnalysisException(final String errMsg, final int errCode) {
        super(errMsg, errCode);
    }

    public AIAnalysisException(Throwable throwable, final int errCode) {
        super(throwable,errCode);
    }

}
