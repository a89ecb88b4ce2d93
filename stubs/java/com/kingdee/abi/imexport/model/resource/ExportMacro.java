// Stand-in for the core's exported macro.
package com.kingdee.abi.imexport.model.resource;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.macro.model.MacroType;
import com.kingdee.abi.macro.model.vo.Macro;

/**
 * A macro in an export package. The generic part is read from the attributes id, uid, name, desc,
 * type (a MacroType name) and multiValued ("true"/"false") of the macro element.
 */
public abstract class ExportMacro {

    private String id;
    private String uid;
    private String name;
    private String desc;
    private MacroType type;
    private boolean multiValued;

    /** Reads the macro from its element; version is the package format version. */
    public abstract void fromXml(IXmlElement element, String version);

    /** The macro this export describes. */
    public abstract Macro toMacro();

    /** Reads the generic attributes. */
    protected void commonFromXml(IXmlElement element) {
        id = element.getAttribute("id");
        uid = element.getAttribute("uid");
        name = element.getAttribute("name");
        desc = element.getAttribute("desc");
        String typeName = element.getAttribute("type");
        type = typeName == null ? null : MacroType.valueOf(typeName);
        multiValued = Boolean.parseBoolean(element.getAttribute("multiValued"));
    }

    /** Copies the generic part onto a macro. */
    protected void commonToMacro(Macro macro) {
        macro.setFid(id);
        macro.setUid(uid);
        macro.setName(name);
        macro.setDesc(desc);
        macro.setType(type);
        macro.setMultiValued(multiValued);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(MacroType type) {
        this.type = type;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }
}
