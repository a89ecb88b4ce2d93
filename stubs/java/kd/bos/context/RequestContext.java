// Stand-in for the host's request context (tenant, account and user of the current thread).
package kd.bos.context;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Context of the current request, held per thread (not inherited by pool threads).
 * When a thread has none, one is made from the settings host.tenant, host.account and host.user,
 * with the open id of that user's row in T_SEC_USER.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    private String tenantId;
    private String accountId;
    private String userId;
    private String userOpenId;

    public static RequestContext get() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            rc.tenantId = System.getProperty("host.tenant", "demo");
            rc.accountId = System.getProperty("host.account", "demo");
            rc.userId = System.getProperty("host.user", "1001");
            // the host fills the open id from the login; here it comes from the user's row
            rc.userOpenId = DB.query(DBRoute.meta, "SELECT FUSEROPENID FROM T_SEC_USER WHERE FID = ?",
                    new Object[]{rc.userId}, new ResultSetHandler<String>() {
                        @Override
                        public String handle(ResultSet rs) throws SQLException {
                            return rs.next() ? rs.getString(1) : null;
                        }
                    });
            CURRENT.set(rc);
        }
        return rc;
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    /** A detached copy, e.g. to hand to another thread. */
    public RequestContext copy() {
        RequestContext rc = new RequestContext();
        rc.tenantId = tenantId;
        rc.accountId = accountId;
        rc.userId = userId;
        rc.userOpenId = userOpenId;
        return rc;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }
}
