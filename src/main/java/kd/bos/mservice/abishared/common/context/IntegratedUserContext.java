/*
 * Copies tenant, account and user id from the host RequestContext into the inherited UserContext
 * fields, and keeps the request context in step when the user id changes.
 */
package kd.bos.mservice.abishared.common.context;

import com.kingdee.abi.common.context.UserContext;

import kd.bos.context.RequestContext;

/**
 * The user context of the host request on the creating thread. It is captured at construction, so
 * it can be restored later on a pool thread.
 */
public class IntegratedUserContext extends UserContext {

    public IntegratedUserContext() {
        // Must run on a thread that has the host request context; the ids are read once here, so
        // later changes to that request are not picked up.
        RequestContext rc = RequestContext.get();
        this.tenantId = rc.getTenantId();
        this.accountId = rc.getAccountId();
        this.userId = rc.getUserId();
    }

    /**
     * Also switches the current thread's request to this user, so data access and permission checks
     * that read the request context see the new user.
     */
    @Override
    public void setUserId(String userId) {
        // The inherited field is updated first and the thread's request second, so both report the
        // same user afterwards.
        super.setUserId(userId);
        RequestContext.get().setUserId(userId);
    }
}
