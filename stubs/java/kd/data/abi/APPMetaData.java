// Stand-in for the host's metadata of the analytics app (its database route).
package kd.data.abi;

import kd.bos.db.DBRoute;

/**
 * Constants of the analytics app.
 */
public class APPMetaData {

    /** Route of the app's own tables. */
    public static final DBRoute ABI_DB_ROUTE = new DBRoute("abi");
}
