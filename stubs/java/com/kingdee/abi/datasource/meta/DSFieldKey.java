// Stand-in for the data-source layer's field key.
package com.kingdee.abi.datasource.meta;

/**
 * Names one property of one entity (table) of a data source.
 */
public class DSFieldKey {

    private final String entityName;
    private final String propertyName;

    public DSFieldKey(String entityName, String propertyName) {
        this.entityName = entityName;
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /** The field full name "entity.property". */
    public String getFullName() {
        return entityName + "." + propertyName;
    }
}
