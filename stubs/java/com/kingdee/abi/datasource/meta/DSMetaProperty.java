// Stand-in for the data-source layer's property metadata.
package com.kingdee.abi.datasource.meta;

/**
 * A property (column) of a data-source entity; hidden properties are not offered for analysis.
 */
public class DSMetaProperty {

    private final String name;
    private final DataType dataType;
    private final boolean hide;

    public DSMetaProperty(String name, DataType dataType, boolean hide) {
        this.name = name;
        this.dataType = dataType;
        this.hide = hide;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isHide() {
        return hide;
    }
}
