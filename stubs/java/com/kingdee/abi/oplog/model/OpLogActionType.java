// Stand-in for the core's operation-log action type.
package com.kingdee.abi.oplog.model;

/** Kind of a logged operation. */
public enum OpLogActionType {
    DELETE
}
