// Stand-in for the host's business data loading (an in-memory record store).
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Keeps records by entity name and primary key in memory; SaveServiceHelper writes them.
 */
public class BusinessDataServiceHelper {
    private static final Map<String, DynamicObject> STORE = new ConcurrentHashMap<>();

    /**
     * A copy of the stored record, or null when there is none.
     */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject stored = STORE.get(key(entityName, pk));
        return stored == null ? null : stored.copy();
    }

    /**
     * Stores a copy of the record, replacing any earlier one with the same key.
     */
    public static void store(DynamicObject record) {
        STORE.put(key(record.getEntityName(), record.getPkValue()), record.copy());
    }

    private static String key(String entityName, Object pk) {
        return entityName + "#" + pk;
    }
}
