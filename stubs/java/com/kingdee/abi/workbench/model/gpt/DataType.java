// Stand-in for the host's workbench field data types.
package com.kingdee.abi.workbench.model.gpt;

import java.util.Locale;

/**
 * Data type of a workbench field: NUMBER fields are measures, DATE and STRING fields dimensions.
 */
public enum DataType {
    NUMBER, DATE, STRING;

    /** The stored form: the lower-case name. */
    public String toPersistence() {
        return name().toLowerCase(Locale.ROOT);
    }
}
