// Stand-in for the data-source layer's visitor of one entity.
package com.kingdee.abi.datasource.spec;

/**
 * Reads the rows of one entity (table) of a data source.
 */
public abstract class AbstractSingleDataSourceVisitor {

    private final String entityName;

    protected AbstractSingleDataSourceVisitor(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
