/*
 * Treats the message as a token-length error when its raw text contains either of two fixed
 * "error_code" JSON fragments.
 */
package kd.bos.mservice.abishared.gpt.exceptionhandler;

public class BaiduErnieBotProExceptionHandler extends AbstractExceptionHandler {

    @Override
    protected boolean isTokenTooLong(String errMsg) {
        return errMsg.contains("\"error_code\":336103") || errMsg.contains("\"error_code\":336007");
    }

}
