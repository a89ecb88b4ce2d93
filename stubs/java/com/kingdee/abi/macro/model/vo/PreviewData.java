// Stand-in for the core's macro preview.
package com.kingdee.abi.macro.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A preview table: field names, rows of columns, indexes of fields the user may not view, and
 * the count of all matching rows.
 */
public class PreviewData {

    private final List<String> fields = new ArrayList<String>();
    private final List<Row> rows = new ArrayList<Row>();
    private List<Integer> noPermFieldIndex;
    private int totalRowCount;

    public void addField(String displayName) {
        fields.add(displayName);
    }

    public List<String> getFields() {
        return fields;
    }

    /** Adds a new empty row and returns it. */
    public Row createRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<Integer> getNoPermFieldIndex() {
        return noPermFieldIndex;
    }

    public void setNoPermFieldIndex(List<Integer> noPermFieldIndex) {
        this.noPermFieldIndex = noPermFieldIndex;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    /** A preview row. */
    public static class Row {

        private final List<Column> columns = new ArrayList<Column>();

        /** Adds a new empty column and returns it. */
        public Column createColumn() {
            Column column = new Column();
            columns.add(column);
            return column;
        }

        public List<Column> getColumns() {
            return columns;
        }
    }

    /** A cell of a preview row. */
    public static class Column {

        private Object value;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
