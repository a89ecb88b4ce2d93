/*
 * Calls a remote prompt service on a language model with chat-session history, then trims the
 * answer text. The four-argument syncCallUseHistoryMsg adds the current date and locale display
 * name to the caller's variables, renders the template into them and hands the map to the other
 * overload. That overload looks up the enabled prompt's id in T_GAI_PROMPT, invokes
 * GaiPromptService through the dispatch helper, logs the elapsed time and returns llmValue. The
 * extract helpers cut an answer down to JSON, a JSON array or an HTML span, and no state is kept
 * between calls.
 */
package kd.bos.mservice.abishared.ai.util;

import com.kingdee.abi.util.DateUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.model.IPrompt;
import kd.bos.mservice.abishared.ai.model.IPromptTemplate;
import kd.bos.mservice.abishared.common.i18n.langmessage.ResManagerLangMessage;
import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.util.GPTUtil;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PromptUtils {

    public static String syncCallUseHistoryMsg (String chatSessionId, String input,
                                                        Map<String, String> promptVarMap, IPromptTemplate promptTemplate,
                                                        IPrompt prompt) throws GPTFlowException {
        Map<String, String> variables = new HashMap<>(promptVarMap.size() + 1);
        variables.putAll(promptVarMap);
        // nowDate and systemLanguage go in before apply runs, so the template can use them, and
        // they replace any caller keys with the same names.
        variables.put("nowDate", DateUtils.DateToString(new Date()));
        variables.put("systemLanguage", ResManagerLangMessage.getLocale().getDisplayName());
        // The rendered text is stored under the key prompt, replacing any caller value there, and
        // is sent to the service with the other variables.
        variables.put("prompt", promptTemplate.apply(variables));
        return syncCallUseHistoryMsg(chatSessionId, input, variables, prompt);
    }


    public static String syncCallUseHistoryMsg (String chatSessionId, String input,
                                                        Map<String, String> variables, IPrompt prompt) throws GPTFlowException {
        // With an empty language model, the lookup matches any model and takes the first enabled
        // row with that name.
        Long promptId = getPromptId(prompt.getPromptName(), prompt.getLanguageModel());
        if (promptId == null) {
            throw new GPTFlowException("prompt not found");
        }
        long startTime = System.currentTimeMillis();
        // The remote method receives these four values by position, so their order must match its
        // signature.
        Object[] params = new Object[]{chatSessionId, promptId, input, variables};
        Map<String, Object> result = (Map<String, Object>)DispatchServiceHelper.invokeBizService("ai",
                "gai", "GaiPromptService", "syncCallUseHistoryMsg", params);
        long cost = System.currentTimeMillis() - startTime;
        LogUtil.info("prompt call cost: " + cost + "ms, result: " + JsonUtil.encodeToString(result));
        // errCode is compared as the string "0"; any other value, including a missing one, raises
        // GPTFlowException with errMsg.
        if ("0".equals(result.get("errCode"))) {
            Map<String, String> data = (Map<String, String>)result.get("data");
            return data.get("llmValue");
        } else {
            throw new GPTFlowException("call llm failed: " + result.get("errMsg"));
        }
    }

    public static String extractJsonFromAnswer(String answer) {
        try {
            return GPTUtil.fixAnswerText(answer);
        } catch (AIAnalysisException e) {
            // The checked AIAnalysisException is wrapped unchecked, so callers need not declare
            // it.
            throw new RuntimeException(e);
        }
    }

    public static String extractJsonArrayFromAnswer(String answer) {
        answer = extractJsonFromAnswer(answer);
        // A single object such as {"a":1} becomes [{"a":1}]; an answer already starting with [ is
        // returned unchanged.
        if (StringUtils.isNotEmpty(answer) && answer.startsWith("{") && answer.endsWith("}")) {
            answer = "[" + answer + "]";
        }
        return answer;
    }

    public static String extractHtmlFromAnswer(String answer) {
        if (StringUtils.isEmpty(answer)) {
            return answer;
        }
        // The span runs from the first '<' to the last '>' inclusive: "see <p>x</p> ok" yields
        // "<p>x</p>"; with no valid pair the result is null.
        int start = answer.indexOf('<');
        int end = answer.lastIndexOf('>');
        if (start == -1 || end == -1 || start >= end) {
            return null;
        }
        return answer.substring(start, end + 1);
    }

    private static Long getPromptId(String name, String languageModel) {
        List<Object> params = new ArrayList<>(2);
        params.add(name);
        String sql = "SELECT FID FROM T_GAI_PROMPT WHERE FNAME = ? AND FENABLE = '1'";
        // The model condition is added only when a model is given, keeping the SQL and the
        // parameter list in step.
        if (StringUtils.isNotEmpty(languageModel)) {
            sql += " AND FLANGUAGEMODEL = ?";
            params.add(languageModel);
        }
        return DB.query(new DBRoute("aidb"), sql, params.toArray(), new ResultSetHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws SQLException {
                // Only the first row is read; no row gives null, which the caller turns into
                // "prompt not found".
                if (rs.next()) {
                    return rs.getLong("FID");
                }
                return null;
            }
        });
    }

}
