/*
 * Holds one action request: a page id, an action name and a map of string parameters. The named
 * getters for the root page id, input, skill id, session id and dialog id each read a fixed key
 * from that map through getParam. They therefore return null when the map is unset or the key is
 * absent.
 */
package kd.bos.mservice.abishared.ai.action.model;

import java.util.Map;

public class Request {
    private String pageId;
    private String action;
    private Map<String, String> params;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRootPageId() {
        return getParam("ROOT_PAGE_ID");
    }

    public String getInput() {
        return getParam("input");
    }

    public String getSkillId() {
        return getParam("skillId");
    }

    public String getSessionId() {
        return getParam("sessionId");
    }

    public String getDialogId() {
        return getParam("dialogId");
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * A null-safe lookup: an unset map yields null instead of throwing.
     */
    public String getParam(String key) {
        return params != null ? params.get(key) : null;
    }
}
