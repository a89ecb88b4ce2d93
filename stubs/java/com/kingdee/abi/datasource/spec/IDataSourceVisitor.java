// Stand-in for the data-source layer's visitor interface.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.core.model.meta.Meta;

/**
 * Reads a data source.
 */
public interface IDataSourceVisitor {

    /** The entities and properties of the data source. */
    Meta getMeta();
}
