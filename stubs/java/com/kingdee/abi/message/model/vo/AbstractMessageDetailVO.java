// Stand-in for the host's message detail view base.
package com.kingdee.abi.message.model.vo;

/**
 * Base fields of a message detail view; subclasses add what their message type shows.
 */
public abstract class AbstractMessageDetailVO {
    private String messageId;
    private String bizId;
    private String title;
    private String content;
    /** The user the detail is shown to. */
    private String userId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
