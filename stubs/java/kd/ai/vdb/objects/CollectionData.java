// Stand-in for the vector store's row set (rows to insert, or search and query results).
package kd.ai.vdb.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows laid out in the order of the meta's fields.
 */
public class CollectionData {
    private final CollectionMeta meta;
    private final List<Object[]> rows;

    public CollectionData(CollectionMeta meta, int rowCapacity) {
        this.meta = meta;
        this.rows = new ArrayList<>(Math.max(0, rowCapacity));
    }

    public CollectionMeta getMeta() {
        return meta;
    }

    public void append(Object[] row) {
        if (row.length != meta.getFields().size()) {
            throw new IllegalArgumentException("row has " + row.length + " values, collection "
                    + meta.getName() + " has " + meta.getFields().size() + " fields");
        }
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public Object[] getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    /**
     * The field's value as text, or null when the value is null.
     */
    public String getString(int rowIndex, String fieldName) {
        int index = meta.indexOf(fieldName);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + fieldName + " in " + meta.getName());
        }
        Object value = rows.get(rowIndex)[index];
        return value == null ? null : value.toString();
    }
}
