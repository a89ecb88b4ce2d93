// Stand-in for the core's entity macro.
package com.kingdee.abi.macro.model.vo;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.macro.model.MacroStatus;
import com.kingdee.abi.macro.model.po.EntityMacroPO;

import java.util.List;

/**
 * A macro that takes its values from selected fields of a host entity. The entity path is
 * cloud id, app id and entity number joined by (char) 1.
 */
public class EntityMacro extends Macro {

    private String entityPath;
    private String entityNumber;
    private String entityFullName;
    private String masterAppId;
    private String[] selectedPropertyNames;
    private List<EntityProperty> selectedProperties;
    private MacroStatus macroStatus;
    private List<String> notExistPropertyNames;

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityFullName() {
        return entityFullName;
    }

    public void setEntityFullName(String entityFullName) {
        this.entityFullName = entityFullName;
    }

    public String getMasterAppId() {
        return masterAppId;
    }

    public void setMasterAppId(String masterAppId) {
        this.masterAppId = masterAppId;
    }

    /** Full names of the selected fields, in output order; may be null. */
    public String[] getSelectedPropertyNames() {
        return selectedPropertyNames;
    }

    public void setSelectedPropertyNames(String[] selectedPropertyNames) {
        this.selectedPropertyNames = selectedPropertyNames;
    }

    public List<EntityProperty> getSelectedProperties() {
        return selectedProperties;
    }

    public void setSelectedProperties(List<EntityProperty> selectedProperties) {
        this.selectedProperties = selectedProperties;
    }

    public MacroStatus getMacroStatus() {
        return macroStatus;
    }

    public void setMacroStatus(MacroStatus macroStatus) {
        this.macroStatus = macroStatus;
    }

    public List<String> getNotExistPropertyNames() {
        return notExistPropertyNames;
    }

    public void setNotExistPropertyNames(List<String> notExistPropertyNames) {
        this.notExistPropertyNames = notExistPropertyNames;
    }

    /** The stored form: the selected field names become a JSON array. */
    public EntityMacroPO toEntityMacroPO() {
        EntityMacroPO po = new EntityMacroPO();
        po.setFid(getFid());
        po.setUid(getUid());
        po.setName(getName());
        po.setDesc(getDesc());
        po.setType(getType());
        po.setMultiValued(isMultiValued());
        po.setCreatorId(getCreatorId());
        po.setModifierId(getModifierId());
        po.setEntityPath(entityPath);
        po.setProperties(JSON.toJSONString(selectedPropertyNames == null ? new String[0] : selectedPropertyNames));
        return po;
    }
}
