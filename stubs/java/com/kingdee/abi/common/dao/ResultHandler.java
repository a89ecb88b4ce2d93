// Stand-in for the host's result-set callback.
package com.kingdee.abi.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a query's result set into a value.
 */
public interface ResultHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
