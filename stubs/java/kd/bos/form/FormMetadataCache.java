// Stand-in for the host's form metadata lookup (every registered main entity has a form).
package kd.bos.form;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Looks form configurations up in the entity registry.
 */
public class FormMetadataCache {

    /** The form of a main entity, or null when the id names no main entity (entry entities have no form). */
    public static FormConfig getFormConfig(String entityId) {
        return DB.query(DBRoute.meta,
                "SELECT FAPPID FROM T_META_MAINENTITYINFO WHERE FID = ? AND FPARENTID IS NULL",
                new Object[]{entityId}, rs -> rs.next() ? new FormConfig(rs.getString(1)) : null);
    }
}
