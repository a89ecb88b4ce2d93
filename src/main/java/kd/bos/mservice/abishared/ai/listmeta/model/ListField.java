/*
 * Base of the list column beans. It fixes the column type at construction and holds the alias,
 * field name and entity that every column has, while subclasses decide the prompt line and whether
 * filtering is allowed.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

/**
 * One column of a list. The column type is fixed by the subclass and written to JSON as
 * "columnType", so the decoder can pick the subclass again.
 */
public abstract class ListField {

    /**
     * Kinds of list columns.
     */
    public enum ColumnType {
        /** a plain column */
        NORMAL,
        /** a header grouping other columns */
        GROUP,
        /** a column combining several fields */
        COMBINED
    }

    /**
     * Final and set only through the constructor, so a column cannot change kind after creation;
     * ListGroupField asks for GROUP and NormalListField for NORMAL.
     */
    private final ColumnType columnType;

    /**
     * 字段的显示名称
     */
    protected String alias;

    /**
     * 列表上的字段名
     */
    private String fieldName;

    /**
     * 字段所属的实体
     */
    private String entityName;

    /**
     * Protected, so only subclasses choose the column type.
     */
    protected ListField(ColumnType columnType) {
        this.columnType = columnType;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 描述这个字段的一行提示词
     */
    public abstract String toPrompt();

    /**
     * 是否可以按这个字段筛选
     */
    public abstract boolean supportFilter();
}
