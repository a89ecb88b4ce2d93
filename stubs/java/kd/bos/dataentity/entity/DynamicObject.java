// Stand-in for the host's business data record.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A record of an entity: its primary key and property values by name.
 */
public class DynamicObject {
    private final String entityName;
    private final Object pkValue;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName, Object pkValue) {
        this.entityName = entityName;
        this.pkValue = pkValue;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    /**
     * A detached copy, so a loaded record changes the store only when saved.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName, pkValue);
        copy.values.putAll(values);
        return copy;
    }
}
