// Stand-in for the host's app metadata lookup (reads T_META_BIZAPP).
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Looks apps up by id.
 */
public class AppMetadataCache {

    /** The app of that id, or null when there is none. */
    public static AppInfo getAppInfo(String appId) {
        return DB.query(DBRoute.meta, "SELECT FCLOUDID FROM T_META_BIZAPP WHERE FID = ?", new Object[]{appId},
                rs -> rs.next() ? new AppInfo(rs.getString(1)) : null);
    }
}
