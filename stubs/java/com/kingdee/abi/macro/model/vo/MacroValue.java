// Stand-in for the core's macro value.
package com.kingdee.abi.macro.model.vo;

import java.util.List;

/**
 * The values of a macro, column by column, with the indexes of columns the user may not view.
 */
public class MacroValue {

    private List<String> columnNames;
    private List<List<Object>> columnValues;
    private List<Integer> noPermFieldIndex;

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<List<Object>> getColumnValues() {
        return columnValues;
    }

    public void setColumnValues(List<List<Object>> columnValues) {
        this.columnValues = columnValues;
    }

    public List<Integer> getNoPermFieldIndex() {
        return noPermFieldIndex;
    }

    public void setNoPermFieldIndex(List<Integer> noPermFieldIndex) {
        this.noPermFieldIndex = noPermFieldIndex;
    }
}
