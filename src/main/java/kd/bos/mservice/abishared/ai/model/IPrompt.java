/*
 * Names a stored prompt and the language model used to find its id.
 */
package kd.bos.mservice.abishared.ai.model;

public interface IPrompt {
    String getPromptName();

    String getLanguageModel();
}
