/*
 * Lists the supported language models and turns stored names back into them.
 */
package kd.bos.mservice.abishared.gpt.model;

public enum LanguageModel {

    BAIDU_ERNIE_BOT_PRO, AZURE_GPT_40;

    public static LanguageModel fromPersistance(String languageModel) {
        try {
            return LanguageModel.valueOf(languageModel);
        } catch (Exception e) {
            return BAIDU_ERNIE_BOT_PRO;
        }
    }

}
