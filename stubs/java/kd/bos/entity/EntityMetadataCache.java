// Stand-in for the host's entity metadata lookup (registry and field tables plus JDBC column metadata).
package kd.bos.entity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Builds entity types from T_META_MAINENTITYINFO, T_META_ENTITYFIELD and the columns of the entity's table.
 * Read afresh on every call.
 */
public class EntityMetadataCache {

    /** The entity of that number; null when it is not registered or has no table. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        if (entityNumber == null || entityNumber.isEmpty()) {
            return null;
        }
        final String[] head = DB.query(DBRoute.meta,
                "SELECT FAPPID, FNAME, FPARENTID, FDBIGNORE FROM T_META_MAINENTITYINFO WHERE FID = ?",
                new Object[]{entityNumber}, rs -> rs.next()
                        ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)} : null);
        if (head == null) {
            return null;
        }
        Map<String, String[]> fieldMeta = DB.query(DBRoute.meta,
                "SELECT FFIELD, FNAME, FKIND, FITEMS FROM T_META_ENTITYFIELD WHERE FENTITYID = ?",
                new Object[]{entityNumber}, rs -> {
                    Map<String, String[]> map = new HashMap<String, String[]>();
                    while (rs.next()) {
                        map.put(rs.getString(1).toLowerCase(Locale.ROOT),
                                new String[]{rs.getString(2), rs.getString(3), rs.getString(4)});
                    }
                    return map;
                });
        List<MainEntityType.Property> properties = new ArrayList<MainEntityType.Property>();
        try (Connection conn = DB.getConnection();
                ResultSet rs = conn.getMetaData().getColumns(null, conn.getSchema(),
                        entityNumber.toUpperCase(Locale.ROOT), null)) {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT);
                String[] meta = fieldMeta.get(name);
                String kind = meta != null ? meta[1] : rs.getInt("DATA_TYPE") == Types.BOOLEAN ? "boolean" : null;
                properties.add(new MainEntityType.Property(name, meta != null && meta[0] != null ? meta[0] : name,
                        kind, parseItems(meta != null ? meta[2] : null), rs.getInt("DATA_TYPE")));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        if (properties.isEmpty()) {
            return null;
        }
        return new MainEntityType(entityNumber, head[0], head[1] != null ? head[1] : entityNumber, head[2],
                "1".equals(head[3]), properties);
    }

    /** Parses "value:label,value:label". */
    private static Map<String, String> parseItems(String items) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (items == null) {
            return map;
        }
        for (String pair : items.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                map.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
        return map;
    }
}
