// Stand-in for the host's database access (runs on H2).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Database access for every route, on one H2 database (setting {@code host.db.url}).
 * The first use runs the host schemas, the project schema and the data script of {@code host.db.data}.
 * Failures are thrown unchecked, with the SQLException as cause.
 */
public class DB {

    private static final String[] SCHEMA_SCRIPTS = {"schema/host-bos.sql", "schema/host-workbench.sql",
            "schema/host-schedule.sql", "schema/host-entity.sql", "abi-schema.sql"};

    private static volatile boolean initialized;

    /** Ids grow from the current time, so they stay increasing across runs on a file database. */
    private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis() * 1000L);

    /** Thread-bound connection of an open transaction, and its nesting depth. */
    private static final ThreadLocal<Connection> TX_CONN = new ThreadLocal<Connection>();
    private static final ThreadLocal<int[]> TX_DEPTH = new ThreadLocal<int[]>();

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Connection conn = acquire();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw fail(e);
        } finally {
            release(conn);
        }
    }

    /** Runs one statement; true when it changed at least one row or returned a result. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Connection conn = acquire();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            boolean hasResult = ps.execute();
            return hasResult || ps.getUpdateCount() > 0;
        } catch (SQLException e) {
            throw fail(e);
        } finally {
            release(conn);
        }
    }

    /** Runs one statement per parameter array; returns the update counts. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Connection conn = acquire();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw fail(e);
        } finally {
            release(conn);
        }
    }

    public static long genLongId(String tableName) {
        return ID_SEQ.incrementAndGet();
    }

    public static long[] genLongIds(String tableName, int count) {
        long last = ID_SEQ.addAndGet(count);
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = last - count + 1 + i;
        }
        return ids;
    }

    /** Runs a SQL script from the classpath. */
    public static void runScript(String classpathResource) {
        ensureInit();
        try (Connection conn = open()) {
            runScript(conn, classpathResource);
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /** Opens a transaction on this thread; nested calls join it. */
    public static void beginTx() {
        int[] depth = TX_DEPTH.get();
        if (depth != null) {
            depth[0]++;
            return;
        }
        ensureInit();
        try {
            Connection conn = open();
            conn.setAutoCommit(false);
            TX_CONN.set(conn);
            TX_DEPTH.set(new int[]{1});
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /** Commits when the outermost transaction ends. */
    public static void commitTx() {
        int[] depth = TX_DEPTH.get();
        if (depth == null) {
            return;
        }
        if (--depth[0] > 0) {
            return;
        }
        Connection conn = TX_CONN.get();
        try {
            conn.commit();
        } catch (SQLException e) {
            throw fail(e);
        } finally {
            endTx(conn);
        }
    }

    /** Rolls back the whole open transaction, whatever its depth. */
    public static void rollbackTx() {
        Connection conn = TX_CONN.get();
        if (conn == null) {
            return;
        }
        try {
            conn.rollback();
        } catch (SQLException e) {
            throw fail(e);
        } finally {
            endTx(conn);
        }
    }

    /** A new connection, for JDBC metadata reads; the caller closes it. */
    public static Connection getConnection() {
        ensureInit();
        try {
            return open();
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private static void endTx(Connection conn) {
        TX_CONN.remove();
        TX_DEPTH.remove();
        try {
            conn.close();
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private static Connection acquire() {
        Connection conn = TX_CONN.get();
        return conn != null ? conn : getConnection();
    }

    private static void release(Connection conn) {
        if (conn != TX_CONN.get()) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw fail(e);
            }
        }
    }

    private static Connection open() throws SQLException {
        return DriverManager.getConnection(System.getProperty("host.db.url", "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1"));
    }

    private static void ensureInit() {
        if (initialized) {
            return;
        }
        synchronized (DB.class) {
            if (initialized) {
                return;
            }
            try (Connection conn = open()) {
                for (String script : SCHEMA_SCRIPTS) {
                    if (DB.class.getClassLoader().getResource(script) != null) {
                        runScript(conn, script);
                    }
                }
                String data = System.getProperty("host.db.data", "demo-data.sql");
                if (!"none".equals(data) && DB.class.getClassLoader().getResource(data) != null) {
                    runScript(conn, data);
                }
            } catch (SQLException e) {
                throw fail(e);
            }
            initialized = true;
        }
    }

    private static void runScript(Connection conn, String resource) throws SQLException {
        if (DB.class.getClassLoader().getResource(resource) == null) {
            throw new SQLException("Script not found on the classpath: " + resource);
        }
        try (Statement st = conn.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/" + resource.replace("'", "''") + "' CHARSET 'UTF-8'");
        }
    }

    /** Binds values, unwrapping SqlParameter and turning java.util.Date into Timestamp. */
    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof SqlParameter) {
                value = ((SqlParameter) value).getValue();
            }
            if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                    && !(value instanceof Timestamp) && !(value instanceof java.sql.Time)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }

    private static RuntimeException fail(SQLException e) {
        return new RuntimeException(e.getMessage(), e);
    }
}
