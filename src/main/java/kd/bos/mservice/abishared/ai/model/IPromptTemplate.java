/*
 * Renders prompt text from a map of named variables.
 */
package kd.bos.mservice.abishared.ai.model;

import java.util.Map;

public interface IPromptTemplate {
    String apply(Map<String, String> variables);
}
