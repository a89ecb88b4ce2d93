// Stand-in for the core's macro status.
package com.kingdee.abi.macro.model;

/** State of a macro against the data it reads. */
public enum MacroStatus {
    AVAILABLE, NOT_EXIST, ENTITY_NOT_EXIST, PROPERTY_ABNORMAL
}
