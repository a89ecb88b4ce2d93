// Stand-in for the core's macro type.
package com.kingdee.abi.macro.model;

/**
 * Where a macro takes its values from, with the code stored in T_ABI_MACRO.FTYPE.
 */
public enum MacroType {
    /** Values of a SQL query on a database connection. */
    SQL(0),
    /** Values of fields of a host entity. */
    ENTITY(1);

    private final int persistent;

    MacroType(int persistent) {
        this.persistent = persistent;
    }

    /** The type stored as this code; throws for an unknown code. */
    public static MacroType fromPersistent(int code) {
        for (MacroType type : values()) {
            if (type.persistent == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown macro type " + code);
    }
}
