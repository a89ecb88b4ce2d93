// Stand-in for the host's app metadata.
package kd.bos.entity;

/**
 * An app of the host: the cloud it belongs to.
 */
public class AppInfo {

    private final String cloudId;

    public AppInfo(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }
}
