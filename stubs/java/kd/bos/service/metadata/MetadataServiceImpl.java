// Stand-in for the host's metadata service (reads the entity registry).
package kd.bos.service.metadata;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Gives an entity's runtime metadata as JSON.
 */
public class MetadataServiceImpl {

    /**
     * The runtime metadata of the entity as a JSON object with "number" and "qingAnalysis" (its analysis
     * support flag), or null when the entity is not registered. The meta type picks the part wanted;
     * the stand-in keeps only this one.
     */
    public String loadEntityRuntimeMeta(String entityNumber, int metaType, String formNumber) {
        String flag = DB.query(DBRoute.meta, "SELECT FISQINGANALYSIS FROM T_META_MAINENTITYINFO WHERE FID = ?",
                new Object[]{entityNumber}, rs -> rs.next() ? String.valueOf(rs.getString(1)) : null);
        if (flag == null) {
            return null;
        }
        JSONObject meta = new JSONObject();
        meta.put("number", formNumber);
        meta.put("qingAnalysis", !"0".equals(flag));
        return meta.toJSONString();
    }
}
