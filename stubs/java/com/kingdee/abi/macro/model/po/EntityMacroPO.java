// Stand-in for the core's stored entity macro.
package com.kingdee.abi.macro.model.po;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.macro.model.MacroType;
import com.kingdee.abi.macro.model.vo.EntityMacro;

import java.util.List;

/**
 * An entity macro as stored: the macro row and its T_ABI_ENTITY_MACRO row. Properties hold the
 * selected field names as a JSON array.
 */
public class EntityMacroPO {

    private String fid;
    private String uid;
    private String name;
    private String desc;
    private MacroType type;
    private boolean multiValued;
    private String creatorId;
    private String modifierId;
    private String entityPath;
    private String properties;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    /** The macro; no stored properties give no selected fields (an empty array). */
    public EntityMacro toEntityMacro() {
        EntityMacro macro = new EntityMacro();
        macro.setFid(fid);
        macro.setUid(uid);
        macro.setName(name);
        macro.setDesc(desc);
        macro.setType(type);
        macro.setMultiValued(multiValued);
        macro.setCreatorId(creatorId);
        macro.setModifierId(modifierId);
        macro.setEntityPath(entityPath);
        List<String> names = properties == null ? null : JSON.parseArray(properties, String.class);
        macro.setSelectedPropertyNames(names == null ? new String[0] : names.toArray(new String[0]));
        return macro;
    }
}
