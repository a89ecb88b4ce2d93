// Stand-in for the host's domain base and its data-source hook.
package com.kingdee.abi.domain;

import com.kingdee.abi.datasource.spec.IDataSourceVisitor;

/**
 * Base of the host's domains.
 */
public abstract class AbstractDomain {

    /** Opens the data source a domain works on. */
    public interface IDataSourceCreator {

        IDataSourceVisitor createDataSourceVisitor() throws Exception;
    }
}
