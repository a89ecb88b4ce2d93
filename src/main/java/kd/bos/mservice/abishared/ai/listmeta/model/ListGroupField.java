/*
 * A column that only groups other columns under one header; it carries its children and is never
 * offered for filtering.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import java.util.List;

/**
 * 列表分组字段：一个表头下的多个列。Children stay null when the column has none.
 */
public class ListGroupField extends ListField {

    private List<ListField> children;

    public ListGroupField() {
        super(ColumnType.GROUP);
    }

    public List<ListField> getChildren() {
        return children;
    }

    public void setChildren(List<ListField> children) {
        this.children = children;
    }

    /**
     * A group cannot be filtered, and its children are not reachable by alias, so it adds an
     * empty line, as a combined field without a filterable child does.
     */
    @Override
    public String toPrompt() {
        return "";
    }

    @Override
    public boolean supportFilter() {
        // Always false, whatever its children support.
        return false;
    }
}
