/*
 * Checks PromptUtils against a registered GaiPromptService subclass that records the prompt id and
 * variables of each call. This shows which prompt row is picked by name, enabled flag and model,
 * and which variables are added. It also checks how JSON and HTML are cut from an answer. The
 * service stays registered for the whole class, and the reply setting is cleared after each test.
 */
package kd.bos.mservice.abishared.ai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.model.IPrompt;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.services.GaiPromptService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PromptUtilsTest {

    /** The language model, remembering the last prompt id and variables. */
    public static class Model extends GaiPromptService {
        Long promptId;
        Map<String, String> vars;

        @Override
        public Map<String, Object> syncCallUseHistoryMsg(String session, Long promptId, String input,
                Map<String, String> vars) {
            this.promptId = promptId;
            this.vars = vars;
            // Delegates after recording, so the reply still comes from the parent service.
            return super.syncCallUseHistoryMsg(session, promptId, input, vars);
        }
    }

    /**
     * One shared instance, so its fields always hold the most recent call.
     */
    static final Model MODEL = new Model();

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-listmeta.sql");
        // Registered once; every PromptUtils call in this class goes through MODEL.
        DispatchServiceHelper.register("GaiPromptService", MODEL);
    }

    @After
    public void clearSettings() {
        // Cleared so the reply does not carry over to other tests.
        System.clearProperty("gai.reply");
    }

    static IPrompt prompt(final String name, final String model) {
        return new IPrompt() {
            public String getPromptName() {
                return name;
            }

            public String getLanguageModel() {
                return model;
            }
        };
    }

    @Test
    public void promptRowIsFoundByNameEnabledFlagAndModel() throws GPTFlowException {
        // With this setting the service answers "ok"; once it is cleared, the same call throws
        // GPTFlowException.
        System.setProperty("gai.reply", "ok");
        Map<String, String> vars = Collections.singletonMap("list", "L");
        // The builder receives the variables after PromptUtils has added nowDate, and its result
        // is sent as the prompt variable.
        assertEquals("ok", PromptUtils.syncCallUseHistoryMsg("s", "q", vars, v -> v.get("list") + "@" + v.get("nowDate"),
                prompt("lm_any", null)));
        // Name lm_any with no model picks row 31.
        assertEquals(Long.valueOf(31), MODEL.promptId);
        assertEquals("L@" + MODEL.vars.get("nowDate"), MODEL.vars.get("prompt"));
        // A systemLanguage variable is added as well.
        assertTrue(MODEL.vars.containsKey("systemLanguage"));
        assertEquals("ok", PromptUtils.syncCallUseHistoryMsg("s", "q", vars, prompt("lm_m1", "M1")));
        // Without a builder, the given variables are passed through unchanged.
        assertEquals(vars, MODEL.vars);
        assertEquals("ok", PromptUtils.syncCallUseHistoryMsg("s", "q", vars, prompt("lm_m1", null)));
        // The same name with no model picks row 33; with model M1 a row was also found.
        assertEquals(Long.valueOf(33), MODEL.promptId);
        // No lm_m1 row exists for model M2, so the call throws.
        assertThrows(GPTFlowException.class, () -> PromptUtils.syncCallUseHistoryMsg("s", "q", vars, prompt("lm_m1", "M2")));
        // lm_off matches no usable row, so the call throws.
        assertThrows(GPTFlowException.class, () -> PromptUtils.syncCallUseHistoryMsg("s", "q", vars, prompt("lm_off", null)));
        System.clearProperty("gai.reply");
        assertThrows(GPTFlowException.class, () -> PromptUtils.syncCallUseHistoryMsg("s", "q", vars, prompt("lm_any", null)));
    }

    @Test
    public void jsonAndHtmlAreCutFromTheAnswer() {
        // A lone object is wrapped in brackets to form an array.
        assertEquals("[{\"a\":[1]}]", PromptUtils.extractJsonArrayFromAnswer("Result: {\"a\":[1]} done"));
        // An answer with no JSON makes extraction throw, not return null.
        assertThrows(RuntimeException.class, () -> PromptUtils.extractJsonFromAnswer("no json here"));
        // The text from the first "<" to the last ">" is kept.
        assertEquals("<p>y</p>", PromptUtils.extractHtmlFromAnswer("x<p>y</p>z"));
        // No span that opens with "<" and closes with ">", so the result is null.
        assertNull(PromptUtils.extractHtmlFromAnswer("> x <"));
    }
}
