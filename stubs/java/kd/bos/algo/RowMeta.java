// Stand-in for the host's data-set row layout.
package kd.bos.algo;

import java.util.List;

/**
 * The fields of a data set, in column order. Names match ignoring case.
 */
public class RowMeta {

    private final List<Field> fields;

    public RowMeta(List<Field> fields) {
        this.fields = fields;
    }

    /** The field of that name; throws when there is none. */
    public Field getField(String name) {
        return getField(name, true);
    }

    /** The field of that name; when there is none, throws if {@code failOnMissing}, else returns null. */
    public Field getField(String name, boolean failOnMissing) {
        int index = getFieldIndex(name);
        if (index >= 0) {
            return fields.get(index);
        }
        if (failOnMissing) {
            throw new IllegalArgumentException("No field " + name + " in the data set");
        }
        return null;
    }

    /** Column index of the field, or -1. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
