// Stand-in for the host's metadata domain.
package com.kingdee.abi.domain;

import com.kingdee.abi.core.model.meta.Meta;

/**
 * Gives the metadata of the data source that its creator opens.
 */
public class MetaDomain {

    private final AbstractDomain.IDataSourceCreator dataSourceCreator;

    public MetaDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
        this.dataSourceCreator = dataSourceCreator;
    }

    public Meta getMeta() throws Exception {
        return dataSourceCreator.createDataSourceVisitor().getMeta();
    }
}
