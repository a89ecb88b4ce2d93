// Stand-in for the data-source layer's entity metadata.
package com.kingdee.abi.datasource.meta;

import java.util.List;

/**
 * An entity (table) of a data source with its properties.
 */
public class DSMetaEntity {

    private final String name;
    private final List<DSMetaProperty> properties;

    public DSMetaEntity(String name, List<DSMetaProperty> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public List<DSMetaProperty> getProperties() {
        return properties;
    }
}
