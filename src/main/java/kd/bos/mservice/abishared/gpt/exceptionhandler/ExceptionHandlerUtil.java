/*
 * Single entry point that picks the handler for a model and runs it on a result map, so callers
 * need neither the factory nor the handler types.
 */
package kd.bos.mservice.abishared.gpt.exceptionhandler;

import java.util.Map;

import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.model.LanguageModel;

public class ExceptionHandlerUtil {

    public static void handleException(LanguageModel languageModel, Map<String, Object> result) throws AIAnalysisException {
        // An unsupported model throws IllegalArgumentException here, before the map is checked.
        IExceptionHandler exceptionHandler = ExceptionHandlerFactory.createExceptionHandler(languageModel);
        exceptionHandler.handle(result);
    }

}
