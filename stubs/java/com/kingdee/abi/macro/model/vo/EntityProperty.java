// Stand-in for the core's entity macro field.
package com.kingdee.abi.macro.model.vo;

/**
 * A field of an entity: its full name and display alias.
 */
public class EntityProperty {

    private String name;
    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
