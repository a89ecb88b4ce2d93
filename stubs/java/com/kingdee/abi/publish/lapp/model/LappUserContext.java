// Stand-in for the analytics core's light-app user context.
package com.kingdee.abi.publish.lapp.model;

/**
 * A user as seen by a light-app channel: the host user id, the channel's user id and corp id.
 */
public class LappUserContext {

    /** How the channel identifies users. */
    public enum UserType {
        YZJ_OPENID, DINGDING_OFFLINE_CORPID_USERID, WXQYH_CORPID_USERID, THIRD_PARTY
    }

    private String lappUserId;
    private String corpId;
    private String userId;
    private UserType lappUserType;

    public String getLappUserId() {
        return lappUserId;
    }

    public void setLappUserId(String lappUserId) {
        this.lappUserId = lappUserId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLappUserType(UserType lappUserType) {
        this.lappUserType = lappUserType;
    }
}
