/*
 * Looks up one display name per call with a single-column query on the meta route, and falls back
 * to the given id when the query finds no row.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Display names of host clouds, apps and app menus, read from the host metadata tables.
 * An id with no row gives the id itself, so a publish path still shows where it points.
 */
public class IntegratedHelperImpl {

    public static String getCloudNameById(String cloudId) {
        return queryName("SELECT FNAME FROM T_META_BIZCLOUD WHERE FID = ?", cloudId, new Object[]{cloudId});
    }

    public static String getAppNameById(String appId) {
        return queryName("SELECT FNAME FROM T_META_BIZAPP WHERE FID = ?", appId, new Object[]{appId});
    }

    /**
     * A menu is matched within its app; with a blank app id, by the menu id alone.
     */
    public static String getAppMenuNameById(String appId, String appMenuId) {
        // StringUtils.isBlank treats null, empty and whitespace-only ids alike, so any of them
        // drops the app condition.
        if (StringUtils.isBlank(appId)) {
            return queryName("SELECT FNAME FROM T_META_APPMENU WHERE FID = ?", appMenuId, new Object[]{appMenuId});
        }
        return queryName("SELECT FNAME FROM T_META_APPMENU WHERE FID = ? AND FAPPID = ?", appMenuId,
                new Object[]{appMenuId, appId});
    }

    /**
     * id is only the fallback answer; params carries the bind values in placeholder order. When a
     * row exists, its FNAME is returned even if it is null, so only a missing row gives the id.
     */
    private static String queryName(String sql, final String id, Object[] params) {
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                return rs.next() ? rs.getString(1) : id;
            }
        });
    }
}
