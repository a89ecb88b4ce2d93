// Stand-in for the data-source layer's visitor of one database table.
package com.kingdee.abi.datasource.spec.qs;

import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDistinctValueCollecter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Reads one table of the host database; the entity name is the table name, properties are columns.
 */
public class QSDataSourceVisitor extends AbstractSingleDataSourceVisitor {

    public QSDataSourceVisitor(String tableName) {
        super(tableName);
    }

    /**
     * Hands each distinct non-null value of the given fields to the collector, at most {@code limit}
     * per field (null: no limit), until the collector asks to stop.
     */
    public void collectDistinctValue(IDistinctValueCollecter collector, List<DSFieldKey> fields, Integer limit) {
        for (DSFieldKey field : fields) {
            String column = quote(field.getPropertyName());
            String sql = "SELECT DISTINCT " + column + " FROM " + quote(getEntityName()) + " WHERE " + column
                    + " IS NOT NULL ORDER BY " + column + (limit == null ? "" : " LIMIT ?");
            List<Object> values = DB.query(new DBRoute("datasource"), sql, limit == null ? null : new Object[]{limit},
                    new ResultSetHandler<List<Object>>() {
                        @Override
                        public List<Object> handle(ResultSet rs) throws SQLException {
                            List<Object> list = new ArrayList<>();
                            while (rs.next()) {
                                list.add(rs.getObject(1));
                            }
                            return list;
                        }
                    });
            for (Object value : values) {
                if (collector.isBreak()) {
                    return;
                }
                collector.collect(Collections.singletonMap(field.getFullName(), value));
            }
        }
    }

    /** Table and column names come from host metadata; quoting keeps their exact case. */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
