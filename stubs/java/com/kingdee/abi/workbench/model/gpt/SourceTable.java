// Stand-in for the host's workbench table.
package com.kingdee.abi.workbench.model.gpt;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a data source or of a card: its name in the database, its alias and its fields.
 */
public class SourceTable {

    private final String name;
    private final String alias;
    private List<Field> fields = new ArrayList<>();

    public SourceTable(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** The live list. */
    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
