// Stand-in for the chart engine's view dimension.
package com.kingdee.abi.core.external.model;

/**
 * A dimension of a view: the full name "table.field" of the field it groups by.
 */
public class Dimension {

    private final String fieldFullName;

    public Dimension(String fieldFullName) {
        this.fieldFullName = fieldFullName;
    }

    public String getFieldFullName() {
        return fieldFullName;
    }
}
