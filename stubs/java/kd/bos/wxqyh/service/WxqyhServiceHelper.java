// Stand-in for the host's enterprise WeChat channel service (user mappings from host table T_SEC_USER_CHANNEL).
package kd.bos.wxqyh.service;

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
 * Enterprise WeChat open ids and corp id of the tenant.
 */
public class WxqyhServiceHelper {

    /** Open id per mapped user; unmapped users are absent. */
    public static Map<Long, String> getOpenIdByUserId(List<Long> userIds) {
        return channelUserIds("wxqyh", userIds);
    }

    /** Corp id from the setting wxqyh.corpid (null when unset). */
    public static String getCorpId() {
        return System.getProperty("wxqyh.corpid");
    }

    /** Channel user id per user of the given channel ('dingding' or 'wxqyh'). */
    public static Map<Long, String> channelUserIds(String channel, List<Long> userIds) {
        final Map<Long, String> ids = new HashMap<Long, String>();
        if (userIds == null || userIds.isEmpty()) {
            return ids;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(channel);
        StringBuilder in = new StringBuilder();
        for (Long userId : userIds) {
            in.append(in.length() == 0 ? "?" : ", ?");
            params.add(userId);
        }
        String sql = "SELECT FUSERID, FCHANNELUSERID FROM T_SEC_USER_CHANNEL WHERE FCHANNEL = ? AND FUSERID IN ("
                + in + ")";
        return DB.query(DBRoute.meta, sql, params.toArray(), new ResultSetHandler<Map<Long, String>>() {
            @Override
            public Map<Long, String> handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    ids.put(rs.getLong(1), rs.getString(2));
                }
                return ids;
            }
        });
    }
}
