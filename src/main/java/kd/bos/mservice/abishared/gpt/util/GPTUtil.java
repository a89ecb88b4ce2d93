/*
 * Gets a language-model answer from the remote prompt service and pulls JSON out of answer text.
 * getGPTAnswer first looks up a prompt id in T_GAI_PROMPT by prompt name and configured model,
 * then calls the service's syncCall with that id, the question and the template variables. On
 * errCode "0" it returns data.llmValue; otherwise it hands the result to the exception handler and
 * throws. fixAnswerText cuts model output down to its outermost JSON object or array and always
 * returns array text. The model used to choose the prompt comes from PROMPT_LANGUAGE_MODEL, a
 * different property from the one getGPTLanguageModel reads.
 */
package kd.bos.mservice.abishared.gpt.util;

import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.exception.ErrorCode;
import kd.bos.mservice.abishared.gpt.exceptionhandler.ExceptionHandlerUtil;
import kd.bos.mservice.abishared.gpt.model.LanguageModel;
import kd.bos.mservice.abishared.gpt.model.PromptRecordName;
import kd.bos.servicehelper.DispatchServiceHelper;

public class GPTUtil {

    /**
     * 数据分析专用大模型参数名称
     */
    public static final String PROMPT_LANGUAGE_MODEL = "abi.ai.analysis.language.model";

    /**
     * 获取当前环境的大模型
     *
     * @return LanguageModel
     */
    public static LanguageModel getGPTLanguageModel() {
        String languageModelStr = SystemPropertyUtil.getString("abi.gpt.language.model", LanguageModel.BAIDU_ERNIE_BOT_PRO.toString());
        return LanguageModel.fromPersistance(languageModelStr);

    }

    /**
     * 获取大模型回答
     *
     * @param questionText 调用大模型的请求本文
     * @param promptVarMap 模板变量，Map的key为模板中定义的变量名，value为此调用的问题实际数值
     * @return String
     * @throws AIAnalysisException 流程异常
     */
    public static String getGPTAnswer(String questionText, Map<String, String> promptVarMap, PromptRecordName promptRecordName) throws AIAnalysisException {

        // 调用GAI接口
        Map<String, Object> result = null;
        // Any exception from the prompt lookup or the remote call is rewrapped as
        // GAI_PROMPT_SERVICE_ERROR, including the not-found error from getPromptId.
        try {
            // 获取promptId
            Long promptId = getPromptId(promptRecordName.toPersistance());

            // syncCall takes its arguments by position: prompt id, request text, then the variable
            // map.
            Object[] params = new Object[]{promptId, questionText, promptVarMap};
            long startTime = System.currentTimeMillis();
            result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall", params);
            long endTime = System.currentTimeMillis();
            LogUtil.info("GaiPromptService Result call time: " + (endTime - startTime));

            // The whole result map is logged, including the model's answer.
            LogUtil.info("GaiPromptService Result: " + result);

        } catch (Exception e) {
            throw new AIAnalysisException(e, ErrorCode.GAI_PROMPT_SERVICE_ERROR);
        }

        // A null or empty map is treated as a service failure.
        if (MapUtils.isEmpty(result)) {
            throw new AIAnalysisException("result is empty", ErrorCode.GAI_PROMPT_SERVICE_ERROR);
        }

        // 处理返回结果
        if ("0".equals(result.get("errCode"))) {

            Map<String, String> data = (Map<String, String>) result.get("data");
            // The answer is read from the nested data map; a data map without llmValue gives null.
            return data.get("llmValue");

        } else {
            // 返回异常处理
            ExceptionHandlerUtil.handleException(GPTUtil.getGPTLanguageModel(), result);
            throw new AIAnalysisException(result.toString(), ErrorCode.GAI_PROMPT_SERVICE_ERROR);
        }
    }

    /**
     * 对GPT返回的文本进行处理，获取其中的JSON数据
     *
     * @param answerText 原始文本
     * @return String JSON格式的文本
     */
    public static String fixAnswerText(String answerText) throws AIAnalysisException {

        // 对文本. 如果文本有干扰字符，则移除多余对字符
        int startObjectIndex = answerText.indexOf("{");
        // For "ok [{\"k\":1}] done", '[' is at 3 and '{' at 4, so the array comes first and is the
        // one parsed.
        int startArrayIndex = answerText.indexOf("[");

        int startIndex;
        int endIndex;

        // 判断JSON对象的最优解析方案
        boolean isObject = startObjectIndex != -1 && (startArrayIndex == -1 || startObjectIndex < startArrayIndex);
        if (isObject) {
            // 以{}格式解析
            startIndex = startObjectIndex;
            endIndex = answerText.lastIndexOf("}");

        } else {
            // 以[]格式解析
            startIndex = startArrayIndex;
            endIndex = answerText.lastIndexOf("]");
        }

        // This fails when there is no opener, no matching closer, or the last closer comes before
        // the first opener, as in "} x {".
        if (startIndex == -1 || endIndex == -1 || startIndex >= endIndex) {
            // 没有发现JSON信息，不进行数据处理
            throw new AIAnalysisException(ErrorCode.USER_INPUT_ERROR);

        } else {
            // 提取JSON文本
            answerText = answerText.substring(startIndex, endIndex + 1);
            if (isObject) {
                // A lone object is wrapped as a one-element array, so callers always get array
                // text, e.g. [{"a":1}].
                answerText = "[" + answerText + "]";
            }
        }

        return answerText;

    }

    /**
     * 根据名字获取promptId
     *
     * @param name 提示词名称
     * @return Long promptId
     */
    private static Long getPromptId(String name) throws AIAnalysisException {

        // The default here is the enum constant's name(), while getGPTLanguageModel's default uses
        // toString().
        String languageModel = SystemPropertyUtil.getString(GPTUtil.PROMPT_LANGUAGE_MODEL, LanguageModel.BAIDU_ERNIE_BOT_PRO.name());

        // A prompt is chosen by both name and model, so each model needs its own row for the same
        // prompt name.
        String sql = "SELECT FID FROM T_GAI_PROMPT WHERE FNAME = ? AND FLANGUAGEMODEL = ?";

        DBRoute aiDBRoute = new DBRoute("aidb");

        Long promptId = DB.query(aiDBRoute, sql, new Object[]{name, languageModel}, new ResultSetHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws SQLException {
                // Only the first row is used if several match.
                if (rs.next()) {
                    return rs.getLong("FID");
                }
                return null;
            }
        });

        // No matching row gives null, which becomes PROMPT_ID_NOT_FOUND_ERROR.
        if (promptId == null) {
            throw new AIAnalysisException(ErrorCode.PROMPT_ID_NOT_FOUND_ERROR);
        }

        return promptId;

    }

}
