/*
 * Base class for generators that build a BoxExtractDataInfo from string parameters. The user
 * context, transaction manager and database executor are set through setters and kept in protected
 * fields for subclasses, so they must be set before generate is called. BoxGeneratorFactory
 * creates instances without setting them.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.workbench.exception.ReferenceDataSourceException;

import java.util.Map;

public abstract class AbstractBoxGenerator implements IUserContextable, IDBAccessable {

    protected UserContext userContext;
    protected ITransactionManagement tx;
    protected IDBExecutor dbExecutor;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    /**
     * Subclasses read their inputs from the string map and may throw the integrated or reference
     * data source exceptions declared here.
     */
    public abstract BoxExtractDataInfo generate(Map<String, String> params) throws AbstractIntegratedException, ReferenceDataSourceException;
}
