// Stand-in for the core's export resources.
package com.kingdee.abi.imexport.model.resource;

import java.util.List;

/**
 * Resources an exported item depends on: here, its macros (null until set).
 */
public class Resources {

    private List<ExportMacro> macros;

    public List<ExportMacro> getMacros() {
        return macros;
    }

    public void setMacros(List<ExportMacro> macros) {
        this.macros = macros;
    }
}
