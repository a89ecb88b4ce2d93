// Stand-in for the host's database result handler.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a JDBC result into a value.
 */
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
