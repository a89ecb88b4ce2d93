// Stand-in for the data-source layer's set of single-entity visitors.
package com.kingdee.abi.datasource.model;

import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The single-entity visitors of a data source, found by the set of entity names they serve.
 */
public class MultiDataSourceWrap {

    private final Map<Set<String>, AbstractSingleDataSourceVisitor> visitors = new HashMap<>();

    public MultiDataSourceWrap(List<? extends AbstractSingleDataSourceVisitor> visitors) {
        for (AbstractSingleDataSourceVisitor visitor : visitors) {
            this.visitors.put(Collections.singleton(visitor.getEntityName()), visitor);
        }
    }

    /** The visitor serving exactly these entities, or null. */
    public AbstractSingleDataSourceVisitor get(Set<String> entityNames) {
        return visitors.get(entityNames);
    }
}
