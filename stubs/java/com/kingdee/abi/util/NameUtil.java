// Stand-in for the host's field full-name helper.
package com.kingdee.abi.util;

/**
 * A field full name is "table.field"; decoding splits it on '.'.
 */
public class NameUtil {

    /** Never null: a null or empty name gives an empty array. */
    public static String[] decodeFullName(String fieldFullName) {
        if (fieldFullName == null || fieldFullName.isEmpty()) {
            return new String[0];
        }
        return fieldFullName.split("\\.");
    }
}
