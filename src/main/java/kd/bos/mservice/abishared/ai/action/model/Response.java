/*
 * Carries the status, message, card URL, display type and extra results of a form action as a
 * plain bean.
 */
package kd.bos.mservice.abishared.ai.action.model;

import java.util.Map;

/**
 * The answer of a form action. Entries of results are returned as they are, after the named
 * parts, and may replace them. The display type defaults to APPEND.
 */
public class Response {

    private StatusEnum status;

    private String message;

    private String cardUrl;

    /**
     * Initialized with the field, so a new Response reports APPEND.
     */
    private DisplayType displayType = DisplayType.APPEND;

    /**
     * Null until setResults is called.
     */
    private Map<String, String> results;

    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public Map<String, String> getResults() {
        return results;
    }

    public void setResults(Map<String, String> results) {
        this.results = results;
    }
}
