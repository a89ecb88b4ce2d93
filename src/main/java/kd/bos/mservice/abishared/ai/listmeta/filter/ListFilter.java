/*
 * Plain holder for one list field filter; the three parts start null and are set independently of
 * each other.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;

/**
 * A filter to set on one list field: the field, how to compare and the values. A new ListFilter
 * has every part null and is not sent to the list.
 */
public class ListFilter {

    private String fieldName;

    private CompareTypeEnum compareTypeEnum;

    /**
     * The values to compare against, kept as strings whatever the field's type.
     */
    private List<String> values;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public CompareTypeEnum getCompareTypeEnum() {
        return compareTypeEnum;
    }

    public void setCompareTypeEnum(CompareTypeEnum compareTypeEnum) {
        this.compareTypeEnum = compareTypeEnum;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
