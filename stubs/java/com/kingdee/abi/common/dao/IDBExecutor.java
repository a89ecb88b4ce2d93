// Stand-in for the host's statement executor contract.
package com.kingdee.abi.common.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Runs parameterised SQL on the plug-in's database.
 */
public interface IDBExecutor {
    String genUUID();

    String genStringId(String tableName);

    Long genLongId(String tableName);

    /** count new ids of the table, as decimal text. */
    String[] genStringId(String tableName, int count);

    boolean execute(String sql, Object[] params) throws SQLException;

    void executeBatch(String sql, List<Object[]> params) throws SQLException;

    /** Inserts one row per list, sent in batches of at most maxBatchInsertNumbers rows. */
    void executeBatchInsert(String sql, List<List<Object>> paramsList, int maxBatchInsertNumbers) throws SQLException;

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException;
}
