// Stand-in for the vector store's tokenized text field.
package kd.ai.vdb.objects;

/**
 * A text field; the in-memory store keeps the text untokenized.
 */
public class TextFieldMeta extends FieldMeta {
    public TextFieldMeta(String name, TokenizeType tokenizeType) {
        super(name, DataType.STRING);
    }
}
