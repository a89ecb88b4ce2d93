// Stand-in for the chart engine's metadata of a data source.
package com.kingdee.abi.core.model.meta;

import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;

import java.util.List;

/**
 * The tables (entities) of a data source and their fields (properties).
 */
public class Meta {

    private final List<DSMetaEntity> entities;

    public Meta(List<DSMetaEntity> entities) {
        this.entities = entities;
    }

    public List<DSMetaEntity> getEntities() {
        return entities;
    }

    /** True when the full name "table.field" names a field that is not hidden (case ignored). */
    public boolean containsField(String fieldFullName) {
        for (DSMetaEntity entity : entities) {
            for (DSMetaProperty property : entity.getProperties()) {
                if (!property.isHide()
                        && (entity.getName() + "." + property.getName()).equalsIgnoreCase(fieldFullName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
