// Stand-in for the host's data-set row.
package kd.bos.algo;

/**
 * One row of a data set: its values in column order.
 */
public class Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    /** The value of the named field as text, or null; throws when the data set has no such field. */
    public String getString(String fieldName) {
        rowMeta.getField(fieldName);
        Object value = values[rowMeta.getFieldIndex(fieldName)];
        return value == null ? null : value.toString();
    }
}
