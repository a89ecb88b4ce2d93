// Stand-in for the core's macro operation-log texts.
package com.kingdee.abi.macro.oplog;

/** Operation-log descriptions of macro operations. */
public enum MacroOpLogEnum {
    DeleteMacro("Delete macro");

    private final String opDesc;

    MacroOpLogEnum(String opDesc) {
        this.opDesc = opDesc;
    }

    public String getOpDesc() {
        return opDesc;
    }
}
