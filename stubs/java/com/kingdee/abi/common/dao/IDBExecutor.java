// Stand-in for the host's statement executor contract.
package com.kingdee.abi.common.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Runs parameterised SQL on the plug-in's database.
 */
public interface IDBExecutor {
    String genUUID();

    boolean execute(String sql, Object[] params) throws SQLException;

    void executeBatch(String sql, List<Object[]> params) throws SQLException;

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException;
}
