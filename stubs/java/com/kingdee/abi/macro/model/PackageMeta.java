// Stand-in for the core's export package description.
package com.kingdee.abi.macro.model;

import com.kingdee.abi.imexport.model.resource.ExportMacro;

import java.util.ArrayList;
import java.util.List;

/**
 * What an export package holds: here, its macros.
 */
public class PackageMeta {

    private final List<ExportMacro> macros = new ArrayList<ExportMacro>();

    public void addMacro(ExportMacro macro) {
        macros.add(macro);
    }

    public List<ExportMacro> getMacros() {
        return macros;
    }
}
