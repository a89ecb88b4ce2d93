/*
 * Base for GPT form actions. It fills in a dialog id, installs the instance's user context, runs
 * the optional check and then the subclass's invoke, and flattens the Response into a string map.
 * The map always carries the dialogId back to the caller.
 */
package kd.bos.mservice.abishared.ai.action;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

public abstract class AbstractGPTFormAction implements IGPTFormAction {

    /**
     * One context per action instance, made current at the start of every invokeAction call.
     */
    protected UserContext userContext = new IntegratedUserContext();

    @Override
    public Map<String, String> invokeAction(String pageID, String action, Map<String, String> params) {
        // A missing or empty dialogId gets a random UUID written into the caller's params map, so
        // the Request and the returned results carry the same id.
        if (StringUtils.isEmpty(params.get("dialogId"))) {
            params.put("dialogId", UUID.randomUUID().toString());
        }
        LogUtil.info(String.format("pageId: %s, action: %s, params: %s", pageID, action, JsonUtil.encodeToString(params)));
        // Set before check and invoke run, so both see this context as current.
        UserContext.setCurrent(this.userContext);

        Request request = new Request();
        request.setPageId(pageID);
        request.setAction(action);
        request.setParams(params);

        Response response;
        try {
            // A non-null result from check short-circuits the call; invoke runs only when check
            // returns null.
            response = check(request);
            if (response == null) {
                response = invoke(request);
            }
        } catch (GPTFlowException e) {
            // Rethrown unchecked because invokeAction declares no checked exception.
            throw new RuntimeException(e);
        }

        Map<String, String> results = wrapResponse(response);
        // Put after wrapping, so it replaces any dialogId entry coming from the response's own
        // results.
        results.put("dialogId", params.get("dialogId"));
        LogUtil.info(String.format("pageId: %s, action: %s, results: %s", pageID, action, JsonUtil.encodeToString(results)));
        return results;
    }

    private Map<String, String> wrapResponse(Response response) {
        Map<String, String> results = new HashMap<>(8);
        if (response == null) {
            return results;
        }
        // A null status is stored as a null value rather than left out of the map.
        results.put("status", response.getStatus() != null ? response.getStatus().toString() : null);
        results.put("message", response.getMessage());
        results.put("cardUrl", response.getCardUrl());
        results.put("displayType", response.getDisplayType().toString());
        if (response.getResults() != null) {
            // Added last, so result entries named status, message, cardUrl or displayType replace
            // the fixed values set above.
            results.putAll(response.getResults());
        }
        return results;
    }

    /**
     * Default pre-check: returning null lets invoke proceed.
     */
    protected Response check(Request request) throws GPTFlowException {
        return null;
    }

    protected abstract Response invoke(Request request) throws GPTFlowException;
}
