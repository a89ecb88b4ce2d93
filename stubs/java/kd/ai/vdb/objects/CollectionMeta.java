// Stand-in for the vector store's collection schema.
package kd.ai.vdb.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Name and ordered fields of a collection; the field order is the row layout.
 */
public class CollectionMeta {
    private String name;
    private final List<FieldMeta> fields = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addField(FieldMeta field) {
        fields.add(field);
    }

    public List<FieldMeta> getFields() {
        return fields;
    }

    /**
     * Position of the named field in a row, or -1.
     */
    public int indexOf(String fieldName) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equals(fieldName)) {
                return i;
            }
        }
        return -1;
    }
}
