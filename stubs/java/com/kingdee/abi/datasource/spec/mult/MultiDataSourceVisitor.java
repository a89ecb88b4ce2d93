// Stand-in for the data-source layer's visitor of a data source with several entities.
package com.kingdee.abi.datasource.spec.mult;

import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.datasource.model.MultiDataSourceWrap;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;

/**
 * A data source of several entities, each read by its own single-entity visitor.
 */
public class MultiDataSourceVisitor implements IDataSourceVisitor {

    private final Meta meta;
    private final MultiDataSourceWrap multiDataSourceWrap;

    public MultiDataSourceVisitor(Meta meta, MultiDataSourceWrap multiDataSourceWrap) {
        this.meta = meta;
        this.multiDataSourceWrap = multiDataSourceWrap;
    }

    @Override
    public Meta getMeta() {
        return meta;
    }

    public MultiDataSourceWrap getMultiDataSourceWrap() {
        return multiDataSourceWrap;
    }
}
