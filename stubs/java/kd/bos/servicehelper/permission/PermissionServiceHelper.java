// Stand-in for the host's permission service (admin flag from host table T_SEC_USER).
package kd.bos.servicehelper.permission;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Permission lookups.
 */
public class PermissionServiceHelper {

    /** True when the user exists and is marked admin (FISADMIN = '1'). */
    public static boolean isAdminUser(long userId) {
        return DB.query(DBRoute.meta, "SELECT FISADMIN FROM T_SEC_USER WHERE FID = ?", new Object[]{userId},
                new ResultSetHandler<Boolean>() {
                    @Override
                    public Boolean handle(ResultSet rs) throws SQLException {
                        return rs.next() && "1".equals(rs.getString(1));
                    }
                });
    }
}
