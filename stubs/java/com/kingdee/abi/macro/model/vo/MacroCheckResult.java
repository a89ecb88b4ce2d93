// Stand-in for the core's macro check result.
package com.kingdee.abi.macro.model.vo;

import com.kingdee.abi.macro.model.MacroStatus;

import java.util.List;

/**
 * The state of one macro: missing selected fields and fields the user may not view.
 */
public class MacroCheckResult {

    private String macroId;
    private MacroStatus macroStatus;
    private List<String> notExistPropertyNames;
    private List<String> noPermPropertyNames;

    public String getMacroId() {
        return macroId;
    }

    public void setMacroId(String macroId) {
        this.macroId = macroId;
    }

    public MacroStatus getMacroStatus() {
        return macroStatus;
    }

    public void setMacroStatus(MacroStatus macroStatus) {
        this.macroStatus = macroStatus;
    }

    /** May be null. */
    public List<String> getNotExistPropertyNames() {
        return notExistPropertyNames;
    }

    public void setNotExistPropertyNames(List<String> notExistPropertyNames) {
        this.notExistPropertyNames = notExistPropertyNames;
    }

    public List<String> getNoPermPropertyNames() {
        return noPermPropertyNames;
    }

    public void setNoPermPropertyNames(List<String> noPermPropertyNames) {
        this.noPermPropertyNames = noPermPropertyNames;
    }
}
