/*
 * Drives AbstractGPTFormAction with a two-step handler chain to show how invokeAction keeps
 * dialogs. A call without a dialogId gets a new one, written back into the caller's params. Each
 * dialog then advances through First and Second on successive calls and wraps back to First. A
 * check that answers first does not advance the dialog. Handlers run as the user who created the
 * action, not the caller's current user, and a dialog only re-runs prepare until it has passed
 * once. First's static flag and counter are shared between tests, so the gating test restores open
 * before its later asserts.
 */
package kd.bos.mservice.abishared.ai.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.handler.FlowHandlerChain;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.action.model.StatusEnum;

import org.junit.Test;

public class GPTFormActionTest {

    /**
     * Builds a response carrying only a status and a message.
     */
    static Response response(StatusEnum status, String message) {
        Response response = new Response();
        response.setStatus(status);
        response.setMessage(message);
        return response;
    }

    /** Passes prepare only while open; answers with its name and the current user. */
    public static class First extends AbstractFlowHandler {
        /**
         * Static, so it is shared by every First instance and every test; the gating test sets it
         * back to true.
         */
        static boolean open = true;
        /**
         * Counts prepare calls across all instances; the gating test compares differences, not
         * absolute values.
         */
        static int prepares;

        @Override
        public Response prepare(Request request) {
            prepares++;
            // Returning null lets the handler run; a response returned here is sent back in its
            // place.
            return open ? null : response(StatusEnum.ERROR, "closed");
        }

        @Override
        public Response handle(Request request) {
            // Reads the user id when handle runs, which shows whose context the action applies.
            Response response = response(StatusEnum.SUCCESS, "First " + RequestContext.get().getUserId());
            // Result entries are merged into the map that invokeAction returns.
            response.setResults(Collections.singletonMap("status", "DONE"));
            return response;
        }
    }

    public static class Second extends AbstractFlowHandler {
        @Override
        public Response handle(Request request) {
            return response(StatusEnum.PROCESSING, "Second " + RequestContext.get().getUserId());
        }
    }

    /** Input "no" is answered by check, without running the chain. */
    static class Action extends AbstractGPTFormAction {
        /**
         * The handler order fixes the step order of each dialog.
         */
        final FlowHandlerChain chain = new FlowHandlerChain(new First(), new Second());

        @Override
        protected Response check(Request request) {
            // A non-null response here is returned without calling invoke, so the chain does not
            // move on.
            return "no".equals(request.getInput()) ? response(StatusEnum.ERROR, "denied") : null;
        }

        @Override
        protected Response invoke(Request request) throws GPTFlowException {
            return chain.handle(request);
        }
    }

    static String ask(Action action, String dialogId, String input) {
        Map<String, String> params = new HashMap<>();
        params.put("dialogId", dialogId);
        params.put("input", input);
        // Only the message of the returned map is checked.
        return action.invokeAction("pg", "ask", params).get("message");
    }

    @Test
    public void dialogsRunTheChainStepByStepAsTheActionsUser() {
        RequestContext.get().setUserId("5");
        Action action = new Action();
        // The user changes after construction, yet the answers below still show 5.
        RequestContext.get().setUserId("6");
        Map<String, String> params = new HashMap<>(Collections.singletonMap("input", "hi"));
        Map<String, String> results = action.invokeAction("pg", "ask", params);
        String dialogId = results.get("dialogId");
        assertNotNull(dialogId);
        // The generated dialog id is also put into the caller's params.
        assertEquals(dialogId, params.get("dialogId"));
        assertEquals("First 5", results.get("message"));
        assertEquals("DONE", results.get("status"));
        // Returned in the result map without being set by the handler.
        assertEquals("APPEND", results.get("displayType"));
        // A new dialog id starts its own chain at First, without affecting the first dialog.
        assertEquals("First 5", ask(action, "other", "hi"));
        // Denied by check, so the first dialog is still at its second step.
        assertEquals("denied", ask(action, dialogId, "no"));
        assertEquals("Second 5", ask(action, dialogId, "hi"));
        // After the last handler, the next call starts at First again.
        assertEquals("First 5", ask(action, dialogId, "hi"));
    }

    @Test
    public void prepareGatesTheHandlerOncePerDialog() {
        RequestContext.get().setUserId("9");
        Action action = new Action();
        // While prepare fails, each call returns its error and the dialog stays at First.
        First.open = false;
        assertEquals("closed", ask(action, "d1", "hi"));
        assertEquals("closed", ask(action, "d1", "hi"));
        First.open = true;
        // Taken after the failing calls, so only prepares made once the gate opens are counted.
        int prepares = First.prepares;
        assertEquals("First 9", ask(action, "d1", "hi"));
        assertEquals("Second 9", ask(action, "d1", "hi"));
        assertEquals("First 9", ask(action, "d1", "hi"));
        // Once prepare has passed for a dialog, it is not run again, even when the chain wraps
        // round to First.
        assertEquals(prepares + 1, First.prepares);
    }
}
