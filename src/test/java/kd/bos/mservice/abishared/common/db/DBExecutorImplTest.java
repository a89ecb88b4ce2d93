/*
 * Runs the same write, read, batch and failure checks against both executor singletons, so each
 * behaviour has to hold for both implementations. Every test loops over EXECUTORS and creates its
 * own table with a plain CREATE TABLE, so a table name already in use fails the test. The ids
 * helper turns a table's keys into one string, so a whole row set is compared in one assertion.
 */
package kd.bos.mservice.abishared.common.db;

import static org.junit.Assert.*;

import com.kingdee.abi.common.dao.IDBExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DBExecutorImplTest {

    private static final IDBExecutor[] EXECUTORS = {DBExecutorImpl.getInstance(), InitializeDBExecutorImpl.getInstance()};

    /**
     * Returns every FID in ascending order in List.toString form, such as "[1, 2, 3]"; an empty
     * table gives "[]". The null argument means no bind values, and whatever the handler returns
     * is what query returns.
     */
    private static String ids(IDBExecutor db, String table) throws SQLException {
        return db.query("SELECT FID FROM " + table + " ORDER BY FID", null, rs -> {
            List<Integer> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
            return ids.toString();
        });
    }

    @Test
    public void writesAndReadsRows() throws SQLException {
        for (IDBExecutor db : EXECUTORS) {
            // Suffixes the table name with the length of the executor's simple class name. For
            // DBExecutorImpl and InitializeDBExecutorImpl that is 14 and 24, giving T_EXEC_14 and
            // T_EXEC_24, so the two executors never share a table.
            String table = "T_EXEC_" + db.getClass().getSimpleName().length();
            db.execute("CREATE TABLE " + table + " (FID INT PRIMARY KEY, FNAME VARCHAR(20))", null);
            assertTrue(db.execute("INSERT INTO " + table + " VALUES (?, ?)", new Object[] {1, "one"}));
            // Each Object[] in the list is the bind values of one row, so this writes rows 2 and 3
            // with one statement text.
            db.executeBatch("INSERT INTO " + table + " VALUES (?, ?)", Arrays.asList(new Object[] {2, "two"}, new Object[] {3, "three"}));
            // The handler gives null when no row matches, which would fail the assertion rather
            // than throw.
            assertEquals("two", db.query("SELECT FNAME FROM " + table + " WHERE FID = ?", new Object[] {2},
                rs -> rs.next() ? rs.getString(1) : null));
            assertEquals("[1, 2, 3]", ids(db, table));
        }
    }

    /** Row 4 collides with row 1: with batches of 2 the batch of row 5 never runs; below 1 all go in one batch. */
    @Test
    public void batchInsertFlushesInChunksOfTheBatchSize() throws SQLException {
        for (IDBExecutor db : EXECUTORS) {
            String table = "T_CHUNK_" + db.getClass().getSimpleName().length();
            db.execute("CREATE TABLE " + table + " (FID INT PRIMARY KEY)", null);
            db.execute("INSERT INTO " + table + " VALUES (1)", null);
            List<List<Object>> rows = new ArrayList<>();
            for (int id : new int[] {10, 11, 12, 1, 14}) {
                rows.add(Arrays.<Object>asList(id));
            }
            try {
                // With a batch size of 2 the rows go in as [10, 11], [12, 1] and [14]. The second
                // chunk hits the existing key 1, and the expected "[1, 10, 11, 12]" shows that row
                // 12 of that failing chunk is still kept.
                db.executeBatchInsert("INSERT INTO " + table + " VALUES (?)", rows, 2);
                fail();
            } catch (SQLException e) {
                assertEquals("[1, 10, 11, 12]", ids(db, table));
            }
            // Leaves only row 1, so the second run starts from the same state as the first.
            db.execute("DELETE FROM " + table + " WHERE FID > 1", null);
            try {
                // A size of 0 puts all five rows in one batch. The expected "[1, 10, 11, 12, 14]"
                // needs the row after the colliding one to be written as well.
                db.executeBatchInsert("INSERT INTO " + table + " VALUES (?)", rows, 0);
                fail();
            } catch (SQLException e) {
                assertEquals("[1, 10, 11, 12, 14]", ids(db, table));
            }
        }
    }

    @Test
    public void failuresSurfaceAsSqlException() {
        for (IDBExecutor db : EXECUTORS) {
            try {
                // The table does not exist, so execute has to throw rather than return false.
                db.execute("DELETE FROM T_NO_SUCH_TABLE", null);
                fail();
            } catch (SQLException e) {
                assertEquals(42102, e.getErrorCode()); // the database's own exception, not a wrapper
            }
            try {
                // The handler's unchecked exception has to come back as an SQLException with that
                // exception as its cause, instead of escaping unwrapped.
                db.query("SELECT 1", null, rs -> {
                    throw new IllegalStateException("handler");
                });
                fail();
            } catch (SQLException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
        }
    }
}
