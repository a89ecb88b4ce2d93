// Stand-in for the core's exported entity macro.
package com.kingdee.abi.imexport.model.resource;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.macro.model.vo.EntityMacro;
import com.kingdee.abi.macro.model.vo.EntityProperty;
import com.kingdee.abi.macro.model.vo.Macro;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity macro in an export package: besides the generic attributes, the attributes entityPath,
 * entityNumber and entityFullName, and one child "Property" (attributes name, alias) per selected field.
 */
public class ExportEntityMacro extends ExportMacro {

    private String entityPath;
    private String entityNumber;
    private String entityFullName;
    private List<ExportEntityProperty> selectedProperties = new ArrayList<ExportEntityProperty>();

    @Override
    public void fromXml(IXmlElement element, String version) {
        commonFromXml(element);
        entityPath = element.getAttribute("entityPath");
        entityNumber = element.getAttribute("entityNumber");
        entityFullName = element.getAttribute("entityFullName");
        selectedProperties = new ArrayList<ExportEntityProperty>();
        for (IXmlElement child : element.searchChildren("Property")) {
            ExportEntityProperty property = new ExportEntityProperty();
            property.setName(child.getAttribute("name"));
            property.setAlias(child.getAttribute("alias"));
            selectedProperties.add(property);
        }
    }

    /** An EntityMacro with the selected fields in export order. */
    @Override
    public Macro toMacro() {
        EntityMacro macro = new EntityMacro();
        commonToMacro(macro);
        macro.setEntityPath(entityPath);
        macro.setEntityNumber(entityNumber);
        macro.setEntityFullName(entityFullName);
        String[] names = new String[selectedProperties.size()];
        List<EntityProperty> properties = new ArrayList<EntityProperty>(names.length);
        for (int i = 0; i < names.length; i++) {
            ExportEntityProperty exported = selectedProperties.get(i);
            names[i] = exported.getName();
            EntityProperty property = new EntityProperty();
            property.setName(exported.getName());
            property.setAlias(exported.getAlias());
            properties.add(property);
        }
        macro.setSelectedPropertyNames(names);
        macro.setSelectedProperties(properties);
        return macro;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setEntityFullName(String entityFullName) {
        this.entityFullName = entityFullName;
    }

    public void setSelectedPropertyNames(List<ExportEntityProperty> selectedProperties) {
        this.selectedProperties = selectedProperties;
    }
}
