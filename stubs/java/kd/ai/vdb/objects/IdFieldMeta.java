// Stand-in for the vector store's built-in id field.
package kd.ai.vdb.objects;

/**
 * The primary key field "id"; rows are deleted by its values.
 */
public class IdFieldMeta extends FieldMeta {
    public IdFieldMeta() {
        super("id", DataType.STRING);
    }
}
