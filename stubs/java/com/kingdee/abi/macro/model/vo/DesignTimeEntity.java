// Stand-in for the core's design-time entity model.
package com.kingdee.abi.macro.model.vo;

import java.util.List;

/**
 * An entity as the macro designer shows it: path, number, display names and fields.
 */
public class DesignTimeEntity {

    private String entityPath;
    private String number;
    private String name;
    private String fullName;
    private List<EntityProperty> properties;

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Cloud, app and entity display names joined by "/". */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /** The fields: full name and display name. */
    public List<EntityProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<EntityProperty> properties) {
        this.properties = properties;
    }
}
