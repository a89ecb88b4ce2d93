// Stand-in for the data-source layer's field data types.
package com.kingdee.abi.datasource.meta;

/**
 * Data type of a data-source property.
 */
public enum DataType {
    NUMBER, DATE, STRING
}
