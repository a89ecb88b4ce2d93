// Stand-in for the host's workbench field.
package com.kingdee.abi.workbench.model.gpt;

/**
 * A column of a workbench table with its display name (alias) and data type.
 */
public class Field {

    private final String name;
    private final String alias;
    private final DataType dataType;
    private final boolean hidden;

    public Field(String name, String alias, DataType dataType, boolean hidden) {
        this.name = name;
        this.alias = alias;
        this.dataType = dataType;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** Hidden fields are left out of the workbench tables and are not offered for analysis. */
    public boolean isHidden() {
        return hidden;
    }
}
