// Stand-in for the host's Yunzhijia channel configuration.
package kd.bos.yzj.model;

/**
 * Channel configuration; the eid is the corp id.
 */
public class YzjConfig {

    private final String eid;

    public YzjConfig(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }
}
