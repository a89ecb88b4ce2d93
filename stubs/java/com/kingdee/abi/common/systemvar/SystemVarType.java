// Stand-in for the host's system variables of a user context.
package com.kingdee.abi.common.systemvar;

/**
 * System variables a user context can resolve.
 */
public enum SystemVarType {
    USER_NAME
}
