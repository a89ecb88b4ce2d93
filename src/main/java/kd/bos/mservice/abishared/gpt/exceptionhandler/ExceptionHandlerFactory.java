/*
 * Maps a LanguageModel to its result handler, building a new handler object on each call.
 */
package kd.bos.mservice.abishared.gpt.exceptionhandler;

import kd.bos.mservice.abishared.gpt.model.LanguageModel;

public class ExceptionHandlerFactory {

    /**
     * 根据给定的语言模型类型创建相应的异常处理程序对象
     *
     * @param languageModel 表示语言模型类型的枚举
     * @return 相应的异常处理程序对象
     * @throws IllegalArgumentException 如果给定的语言模型类型无效，则抛出该异常
     */
    public static IExceptionHandler createExceptionHandler(LanguageModel languageModel) {
        // Only BAIDU_ERNIE_BOT_PRO has a handler; AZURE_GPT_40 and any other constant fall to
        // default and get IllegalArgumentException.
        switch (languageModel) {
            case BAIDU_ERNIE_BOT_PRO:
                return new BaiduErnieBotProExceptionHandler();
            default:
                throw new IllegalArgumentException("invalid language model type");
        }
    }

}
