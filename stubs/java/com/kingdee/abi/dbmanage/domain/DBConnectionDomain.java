// Stand-in for the core's database-connection domain.
package com.kingdee.abi.dbmanage.domain;

import com.kingdee.abi.common.dao.IDBExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the database connections an app's macros read through (T_ABI_DBCONNECTION).
 */
public class DBConnectionDomain {

    private final IDBExecutor dbExecutor;

    public DBConnectionDomain(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    /** Deletes the app's connections of those ids, inside the caller's transaction. */
    public void deleteDBConnectionsWithoutTx(List<String> connIds, String appId) throws Exception {
        if (connIds == null || connIds.isEmpty()) {
            return;
        }
        List<Object[]> params = new ArrayList<Object[]>(connIds.size());
        for (String connId : connIds) {
            params.add(new Object[]{connId, appId});
        }
        dbExecutor.executeBatch("DELETE FROM T_ABI_DBCONNECTION WHERE FID = ? AND FAPPID = ?", params);
    }
}
