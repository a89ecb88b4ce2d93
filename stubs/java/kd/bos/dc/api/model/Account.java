// Stand-in for the host's data-center account.
package kd.bos.dc.api.model;

/**
 * A tenant's account, with the corp id (eid) it is bound to.
 */
public class Account {

    private final String eid;

    public Account(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }
}
