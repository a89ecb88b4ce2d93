// Stand-in for the host's user context (tenant, account and user of a request).
package com.kingdee.abi.common.context;

import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.util.IntegratedHelper;

import java.util.Collections;

import kd.bos.context.RequestContext;

/**
 * A captured tenant, account and user that can be installed as the current thread's request context.
 */
public abstract class UserContext {

    protected String tenantId;
    protected String accountId;
    protected String userId;

    /** Installs the context's tenant, account and user as this thread's request context. */
    public static void setCurrent(UserContext userContext) {
        RequestContext rc = RequestContext.get().copy();
        rc.setTenantId(userContext.tenantId);
        rc.setAccountId(userContext.accountId);
        rc.setUserId(userContext.userId);
        RequestContext.set(rc);
    }

    /** Re-installs this context on the current thread, e.g. on a pool thread. */
    public void restore() {
        setCurrent(this);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    /** USER_NAME is the user's name from T_SEC_USER, or the user id for an unknown user. */
    public String getSystemVarStringValue(SystemVarType type) {
        if (type != SystemVarType.USER_NAME) {
            throw new IllegalArgumentException("Unknown system variable: " + type);
        }
        String name = IntegratedHelper.getUserNamesByUserIds(Collections.singletonList(userId)).get(userId);
        return name != null ? name : userId;
    }
}
