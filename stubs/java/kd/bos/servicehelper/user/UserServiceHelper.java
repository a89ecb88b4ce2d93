// Stand-in for the host's user service (reads host table T_SEC_USER).
package kd.bos.servicehelper.user;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.url.UrlService;

/**
 * User lookups on T_SEC_USER. Property names map to columns; null text values come back as "".
 */
public class UserServiceHelper {

    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        COLUMNS.put("id", "FID");
        COLUMNS.put("name", "FNAME");
        COLUMNS.put("username", "FUSERNAME");
        COLUMNS.put("phone", "FPHONE");
        COLUMNS.put("email", "FEMAIL");
        COLUMNS.put("useropenid", "FUSEROPENID");
        COLUMNS.put("avatar", "FAVATAR");
    }

    /**
     * One map per existing user, in id order, holding the asked properties.
     * The third argument (extra options) is not used.
     */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] properties, Object options) {
        final List<String> props = new ArrayList<String>();
        StringBuilder select = new StringBuilder("FID");
        for (String property : properties) {
            String column = COLUMNS.get(property);
            if (column == null) {
                throw new IllegalArgumentException("Unknown user property: " + property);
            }
            props.add(property);
            select.append(", ").append(column);
        }
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (userIds == null || userIds.isEmpty()) {
            return rows;
        }
        String sql = "SELECT " + select + " FROM T_SEC_USER WHERE FID IN (" + placeholders(userIds.size())
                + ") ORDER BY FID";
        return DB.query(DBRoute.meta, sql, userIds.toArray(), new ResultSetHandler<List<Map<String, Object>>>() {
            @Override
            public List<Map<String, Object>> handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (int i = 0; i < props.size(); i++) {
                        Object value = rs.getObject(i + 2);
                        row.put(props.get(i), value == null ? "" : value);
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    /** All properties of one user; an empty map when the user does not exist. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        List<Map<String, Object>> rows = get(java.util.Collections.singletonList(userId),
                COLUMNS.keySet().toArray(new String[0]), null);
        return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
    }

    /**
     * Avatar path per user that has one. With fullPath, a relative path is prefixed with the domain
     * context URL.
     */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean fullPath) {
        Map<Long, String> paths = new HashMap<Long, String>();
        for (Map<String, Object> row : get(userIds, new String[]{"id", "avatar"}, null)) {
            String avatar = row.get("avatar").toString();
            if (avatar.isEmpty()) {
                continue;
            }
            if (fullPath && !avatar.contains("://")) {
                String domain = UrlService.getDomainContextUrl();
                avatar = (domain.endsWith("/") ? domain : domain + "/") + (avatar.startsWith("/") ? avatar.substring(1) : avatar);
            }
            paths.put(((Number) row.get("id")).longValue(), avatar);
        }
        return paths;
    }

    static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }
}
