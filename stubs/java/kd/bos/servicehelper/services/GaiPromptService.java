// Stand-in for the host's language-model prompt service (a plain stand-in: replies with a configured text).
package kd.bos.servicehelper.services;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Answers prompts. The prompt id must name a row of T_GAI_PROMPT. The reply is the text of the
 * setting gai.reply; the setting gai.max.prompt.chars limits the length of question plus variables.
 */
public class GaiPromptService {

    public Map<String, Object> syncCall(Long promptId, String question, Map<String, String> vars) {
        return answer(promptId, question, vars);
    }

    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, Long promptId, String input,
            Map<String, String> vars) {
        return answer(promptId, input, vars);
    }

    private Map<String, Object> answer(Long promptId, String question, Map<String, String> vars) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (promptId == null || !promptExists(promptId)) {
            return error(result, "prompt " + promptId + " does not exist");
        }
        String maxChars = System.getProperty("gai.max.prompt.chars");
        if (maxChars != null && !maxChars.trim().isEmpty()) {
            long length = question == null ? 0 : question.length();
            if (vars != null) {
                for (String value : vars.values()) {
                    length += value == null ? 0 : value.length();
                }
            }
            if (length > Long.parseLong(maxChars.trim())) {
                return error(result, "{\"error_code\":336103,\"error_msg\":\"prompt tokens too long: " + length
                        + " characters\"}");
            }
        }
        String reply = System.getProperty("gai.reply");
        if (reply == null) {
            return error(result, "no reply is configured (setting gai.reply)");
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("llmValue", reply);
        result.put("errCode", "0");
        result.put("data", data);
        return result;
    }

    private static boolean promptExists(Long promptId) {
        return DB.query(new DBRoute("aidb"), "SELECT FID FROM T_GAI_PROMPT WHERE FID = ?", new Object[]{promptId},
                new ResultSetHandler<Boolean>() {
                    @Override
                    public Boolean handle(ResultSet rs) throws SQLException {
                        return rs.next();
                    }
                });
    }

    private static Map<String, Object> error(Map<String, Object> result, String message) {
        result.put("errCode", "1");
        result.put("errMsg", message);
        return result;
    }
}
