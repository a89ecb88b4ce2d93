// Stand-in for the host's database route (every route reaches the one H2 database).
package kd.bos.db;

/**
 * Names a database route. All routes share one database here; the name is kept for logging.
 */
public class DBRoute {

    /** Route of the host's metadata tables. */
    public static final DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
