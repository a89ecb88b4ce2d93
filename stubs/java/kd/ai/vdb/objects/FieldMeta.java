// Stand-in for the vector store's field definition.
package kd.ai.vdb.objects;

/**
 * A named, typed field of a collection.
 */
public class FieldMeta {
    private final String name;

    public FieldMeta(String name, DataType type) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
