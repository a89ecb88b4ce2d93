// Stand-in for the vector store's field data types.
package kd.ai.vdb.objects;

/**
 * Value types of collection fields.
 */
public enum DataType {
    DOUBLE,
    STRING,
    DATETIME
}
