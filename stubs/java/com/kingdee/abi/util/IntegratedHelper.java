// Stand-in for the host's user helpers (users in host table T_SEC_USER).
package com.kingdee.abi.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * The preset user and user display names.
 */
public class IntegratedHelper {

    /** The preset user that reads data without value-permission filtering (setting host.preset.user). */
    public static String getPresetUserId() {
        return System.getProperty("host.preset.user", "1");
    }

    /** Maps each known user id to its name; unknown, null or non-numeric ids are left out. */
    public static Map<String, String> getUserNamesByUserIds(List<String> userIds) {
        List<Object> ids = new ArrayList<Object>();
        if (userIds != null) {
            for (String userId : userIds) {
                try {
                    if (userId != null) {
                        ids.add(Long.valueOf(userId.trim()));
                    }
                } catch (NumberFormatException e) {
                    LogUtil.warn("Not a user id: " + userId);
                }
            }
        }
        if (ids.isEmpty()) {
            return new HashMap<String, String>();
        }
        String sql = SqlUtil.appendInCondition("SELECT FID, FNAME FROM T_SEC_USER WHERE FID IN ", ids.size());
        return DB.query(DBRoute.meta, sql, ids.toArray(), new ResultSetHandler<Map<String, String>>() {
            public Map<String, String> handle(ResultSet rs) throws SQLException {
                Map<String, String> names = new HashMap<String, String>();
                while (rs.next()) {
                    names.put(String.valueOf(rs.getLong(1)), rs.getString(2));
                }
                return names;
            }
        });
    }
}
