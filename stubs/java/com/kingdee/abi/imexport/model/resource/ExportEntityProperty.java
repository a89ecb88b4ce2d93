// Stand-in for the core's exported entity macro field.
package com.kingdee.abi.imexport.model.resource;

/**
 * A selected field of an exported entity macro: full name and display alias.
 */
public class ExportEntityProperty {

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
