/*
 * Contract for inspecting a model call's result map and throwing AIAnalysisException when the map
 * reports a known error.
 */
package kd.bos.mservice.abishared.gpt.exceptionhandler;

import java.util.Map;

import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;

public interface IExceptionHandler {

    void handle(Map<String, Object> result) throws AIAnalysisException;

}
