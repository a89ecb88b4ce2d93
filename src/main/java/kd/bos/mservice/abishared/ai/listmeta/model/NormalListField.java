/*
 * A plain list column. It adds a filter flag, meta filters and enum values to the editor-type
 * column, and its prompt line pairs the alias with the data type that getDataTypeByEditorType
 * derives.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import java.util.List;

import kd.bos.mservice.abishared.ai.listmeta.handler.AbstractFieldWithEditorType;

/**
 * 普通列表字段。enumValues is null for a field that is not an enum, and a list (maybe empty) for
 * an enum field.
 */
public class NormalListField extends AbstractFieldWithEditorType {

    /**
     * Filterable until set otherwise; this one flag drives both supportFilter() and toPrompt().
     */
    private boolean supportFilter = true;

    /**
     * Null unless set.
     */
    private List<ListMetaFilter> metaFilters;

    private List<EnumValue> enumValues;

    public NormalListField() {
        super(ColumnType.NORMAL);
    }

    public boolean isSupportFilter() {
        return supportFilter;
    }

    public void setSupportFilter(boolean supportFilter) {
        this.supportFilter = supportFilter;
    }

    public List<ListMetaFilter> getMetaFilters() {
        return metaFilters;
    }

    public void setMetaFilters(List<ListMetaFilter> metaFilters) {
        this.metaFilters = metaFilters;
    }

    public List<EnumValue> getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(List<EnumValue> enumValues) {
        this.enumValues = enumValues;
    }

    /**
     * The alias, a space, then the data type; "" when the field cannot be filtered.
     */
    @Override
    public String toPrompt() {
        if (!supportFilter) {
            return "";
        }
        // For example, the alias Amount gives "Amount " followed by whatever
        // getDataTypeByEditorType returns.
        return alias + " " + getDataTypeByEditorType();
    }

    /**
     * Same value as isSupportFilter; this is the form ListField declares.
     */
    @Override
    public boolean supportFilter() {
        return supportFilter;
    }

    /**
     * 枚举项：显示名称和存储值
     */
    public static class EnumValue {

        /**
         * The label shown to the user.
         */
        private String name;

        /**
         * The value kept in the data for this label.
         */
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
