// Stand-in for the host's hook that hands a service its database access.
package com.kingdee.abi.common.dao;

/**
 * A service that receives a transaction manager and a statement executor before it runs.
 */
public interface IDBAccessable {
    void setTx(ITransactionManagement tx);

    void setDBExecutor(IDBExecutor dbExecutor);
}
