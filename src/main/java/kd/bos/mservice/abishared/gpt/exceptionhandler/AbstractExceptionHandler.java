/*
 * Template for per-model checks of a model call's result map: handle reads the "errMsg" entry, and
 * if the subclass's isTokenTooLong matches it, handle throws PROMPT_LENGTH_EXCEED_ERROR with the
 * whole map as text; otherwise it returns quietly.
 */
package kd.bos.mservice.abishared.gpt.exceptionhandler;

import java.util.Map;

import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.exception.ErrorCode;

/**
 * handle is final, so a subclass only decides which messages match, not what happens when one
 * does.
 */
public abstract class AbstractExceptionHandler implements IExceptionHandler {

    /**
     * 处理异常，如果报错字符串与报超token长度错误匹配，则抛出指定的AIAnalysisException
     * @param result
     * @throws AIAnalysisException
     */
    @Override
    public final void handle(Map<String, Object> result) throws AIAnalysisException {
        // 从结果中获取错误信息
        String errMsg = (String) result.get("errMsg");
        // 检查错误信息是否与超token长度错误匹配
        if (isTokenTooLong(errMsg)) {
            // 如果是，则抛出AIAnalysisException异常，设置错误代码为PROMPT_LENGTH_EXCEED_ERROR，并传递结果信息
            throw new AIAnalysisException(result.toString(), ErrorCode.PROMPT_LENGTH_EXCEED_ERROR);
        }
    }

    /**
     * 检查错误信息是否与超token长度错误匹配
     *
     * @param errMsg 错误信息
     * @return 如果匹配返回true，否则返回false
     */
    protected abstract boolean isTokenTooLong(String errMsg);

}
