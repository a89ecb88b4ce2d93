// Stand-in for the host's stored message record.
package com.kingdee.abi.message.model.po;

/**
 * A message sent to a user; bizId names the business record the message is about.
 */
public class MessagePO {
    private String id;
    private String bizId;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
