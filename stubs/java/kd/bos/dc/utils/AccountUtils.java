// Stand-in for the host's account lookup (host table T_DC_ACCOUNT).
package kd.bos.dc.utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.dc.api.model.Account;

/**
 * Account lookups.
 */
public class AccountUtils {

    /**
     * The tenant's account with the given id, else the tenant's first account; with no account of
     * the tenant, an account without eid.
     */
    public static Account getCorrectAccount(String accountId, String tenantId) {
        String sql = "SELECT FEID FROM T_DC_ACCOUNT WHERE FTENANTID = ?"
                + " ORDER BY CASE WHEN FACCOUNTID = ? THEN 0 ELSE 1 END, FACCOUNTID";
        return DB.query(DBRoute.meta, sql, new Object[]{tenantId, accountId}, new ResultSetHandler<Account>() {
            @Override
            public Account handle(ResultSet rs) throws SQLException {
                return rs.next() ? new Account(rs.getString(1)) : new Account(null);
            }
        });
    }
}
