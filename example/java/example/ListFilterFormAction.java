/*
 * Turns a user's question into list filters over two dialog turns. AskFilter builds a prompt from
 * the page's list metadata and calls the model with the session's history. It checks every
 * proposed field against the page's columns and parks the JSON array in the session under the
 * dialog id. SetFilter takes that array back, turns each item into a ListFilter and sets them on
 * the page. The session entry is the only state the two steps share, so both must run with the
 * same dialog id, asking first.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.session.SessionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.handler.FlowHandlerChain;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.action.model.StatusEnum;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilterSetter;
import kd.bos.mservice.abishared.ai.model.IPrompt;
import kd.bos.mservice.abishared.ai.model.IPromptTemplate;
import kd.bos.mservice.abishared.ai.util.PromptUtils;

/**
 * The example form action: filters an open list page by a question. Step one asks the language model
 * for filters (the list's fields and values go into the prompt) and shows them; step two, on "yes"
 * in the same dialog, sets them on the list. Params: input, dialogId (returned by step one).
 */
public class ListFilterFormAction extends AbstractGPTFormAction {

    /**
     * Prefix of the session key; the dialog id is appended, so dialogs running at the same time
     * keep separate proposals.
     */
    private static final String PROPOSAL_KEY = "example.list.filter.";

    private static final IPrompt PROMPT = new IPrompt() {
        public String getPromptName() {
            return "列表页_生成筛选";
        }

        public String getLanguageModel() {
            return null;
        }
    };

    /**
     * Builds the text the model sees; the answer format it demands is the one AskFilter and
     * SetFilter parse.
     */
    private static final IPromptTemplate TEMPLATE = new IPromptTemplate() {
        public String apply(Map<String, String> vars) {
            return "Fields of the list:\n" + vars.get("listMeta") + "Today is " + vars.get("nowDate")
                    + ". Answer only with a JSON array of {\"field\": <field>, \"compare\": EQUAL, NOTEQUAL,"
                    + " IN, NOTIN, LIKE, GREATER, LESS or BETWEEN, \"values\": [...]}.";
        }
    };

    /**
     * The handlers are handed to the chain in step order, asking before setting, and the chain is
     * created once per action instance.
     */
    private final FlowHandlerChain chain = new FlowHandlerChain(new AskFilter(), new SetFilter());

    @Override
    protected Response invoke(Request request) throws GPTFlowException {
        return chain.handle(request);
    }

    /** Step one: the model's filters for the question, kept for the dialog until confirmed. */
    public static class AskFilter extends AbstractFlowHandler {
        @Override
        public Response prepare(Request request) {
            // The prompt and the field check both read the page's list metadata, so nothing is
            // asked until that metadata has arrived.
            boolean received = ListMetaGetter.getMeta(request.getPageId()) != null;
            return received ? null : response(StatusEnum.ERROR, "The list's metadata has not been received.");
        }

        @Override
        public Response handle(Request request) throws GPTFlowException {
            Map<String, String> vars = Collections.singletonMap("listMeta",
                    ListMetaGetter.getMetaPrompt(request.getPageId(), request.getInput()));
            String answer = PromptUtils.syncCallUseHistoryMsg(request.getSessionId(), request.getInput(), vars,
                    TEMPLATE, PROMPT);
            JSONArray filters = JSON.parseArray(PromptUtils.extractJsonArrayFromAnswer(answer));
            // Each element must be an object with a field key; if any field is not a column alias
            // of this page, the whole proposal is rejected and nothing is stored.
            for (int i = 0; i < filters.size(); i++) {
                String field = filters.getJSONObject(i).getString("field");
                if (ListMetaGetter.getListFieldByAlias(request.getPageId(), field) == null) {
                    return response(StatusEnum.ERROR, "The list has no column " + field + "; no filter is set.");
                }
            }
            // Stored as a JSON string for CACHE_TIME_OUT minutes; once it expires, a later "yes"
            // lands in SetFilter's no-proposal branch.
            SessionUtil.set(PROPOSAL_KEY + request.getDialogId(), filters.toJSONString(), CACHE_TIME_OUT,
                    TimeUnit.MINUTES);
            return response(StatusEnum.PROCESSING, "Set the filter " + filters + " on the list? Answer yes.");
        }
    }

    /** Step two: sets the kept filters on the list (replacing its filters) once the user says yes. */
    public static class SetFilter extends AbstractFlowHandler {
        @Override
        public Response handle(Request request) {
            // The proposal is removed before the answer is checked, so it is used at most once:
            // "no" or any other text discards it, and a repeated "yes" finds nothing.
            String proposal = SessionUtil.get(PROPOSAL_KEY + request.getDialogId());
            SessionUtil.remove(PROPOSAL_KEY + request.getDialogId());
            // Only "yes", in any letter case, applies the filters; a missing proposal also ends
            // with SUCCESS, not an error.
            if (proposal == null || !"yes".equalsIgnoreCase(request.getInput())) {
                return response(StatusEnum.SUCCESS, "No filter is set.");
            }
            List<ListFilter> filters = new ArrayList<>();
            JSONArray items = JSON.parseArray(proposal);
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                // compare is upper-cased before CompareTypeEnum.valueOf, so "like" works as LIKE,
                // while a name outside the enum throws IllegalArgumentException; values are read
                // as strings, e.g. [5, "x"] becomes ["5", "x"].
                filters.add(ListFilterSetter.createFilter(request.getPageId(), item.getString("field"),
                        CompareTypeEnum.valueOf(item.getString("compare").toUpperCase()), item.getJSONArray("values")
                                .toJavaList(String.class)));
            }
            ListFilterSetter.setListFilter(request.getPageId(), filters, true);
            Response response = response(StatusEnum.SUCCESS, "The list is filtered.");
            response.setResults(Collections.singletonMap("filters", JSON.toJSONString(filters)));
            return response;
        }
    }

    /**
     * Shared by both handlers; the response carries only status and message, with no results.
     */
    static Response response(StatusEnum status, String message) {
        Response response = new Response();
        response.setStatus(status);
        response.setMessage(message);
        return response;
    }
}
