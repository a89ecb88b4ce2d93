// Stand-in for the host's query result set (wraps a JDBC result).
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, read from a JDBC result when built and then iterated once.
 * Field names are the result's column labels.
 */
public class DataSet implements AutoCloseable {

    private final RowMeta rowMeta;
    private List<Object[]> rows = new ArrayList<Object[]>();
    private int next;

    public DataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Field> fields = new ArrayList<Field>(md.getColumnCount());
        for (int i = 1; i <= md.getColumnCount(); i++) {
            fields.add(new Field(md.getColumnLabel(i), DataType.of(md.getColumnType(i))));
        }
        this.rowMeta = new RowMeta(fields);
        while (rs.next()) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getObject(i + 1);
            }
            rows.add(values);
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rowMeta, rows.get(next++));
    }

    /** Drops the rows read. */
    @Override
    public void close() {
        rows = new ArrayList<Object[]>();
        next = 0;
    }
}
