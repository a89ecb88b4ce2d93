// Stand-in for the host's workbench data source.
package com.kingdee.abi.workbench.model.gpt;

import com.kingdee.abi.data.model.designtime.AbstractSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of a workbench: its tables, the cards built on it, the business sources it reads
 * and the joins between its tables. All lists are live.
 */
public class WorkbenchDataSource {

    private final String id;
    private final String name;
    private final SourceType sourceType;
    private final List<SourceTable> tables = new ArrayList<>();
    private final List<WorkbenchCard> cards = new ArrayList<>();
    private final List<AbstractSource> bizSources = new ArrayList<>();
    private final List<TableRelation> relations = new ArrayList<>();

    public WorkbenchDataSource(String id, String name, SourceType sourceType) {
        this.id = id;
        this.name = name;
        this.sourceType = sourceType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Null when the stored type is unknown. */
    public SourceType getSourceType() {
        return sourceType;
    }

    public List<SourceTable> getTables() {
        return tables;
    }

    public List<WorkbenchCard> getCards() {
        return cards;
    }

    public void addCard(WorkbenchCard card) {
        cards.add(card);
    }

    public List<AbstractSource> getBizSources() {
        return bizSources;
    }

    public List<TableRelation> getRelations() {
        return relations;
    }

    /** A join between two tables of the data source: fromTable.fromField = toTable.toField. */
    public static class TableRelation {
        private final String fromTable;
        private final String fromField;
        private final String toTable;
        private final String toField;

        public TableRelation(String fromTable, String fromField, String toTable, String toField) {
            this.fromTable = fromTable;
            this.fromField = fromField;
            this.toTable = toTable;
            this.toField = toField;
        }

        public String getFromTable() {
            return fromTable;
        }

        public String getFromField() {
            return fromField;
        }

        public String getToTable() {
            return toTable;
        }

        public String getToField() {
            return toField;
        }
    }
}
