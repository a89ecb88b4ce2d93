// Stand-in for the vector store's text tokenizers.
package kd.ai.vdb.objects;

/**
 * How a text field is tokenized; the in-memory store keeps the text as is.
 */
public enum TokenizeType {
    DEFAULT
}
