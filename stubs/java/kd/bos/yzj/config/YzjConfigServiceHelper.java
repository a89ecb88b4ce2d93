// Stand-in for the host's Yunzhijia channel configuration service (from settings).
package kd.bos.yzj.config;

import kd.bos.yzj.model.YzjConfig;

/**
 * Reads the channel configuration.
 */
public class YzjConfigServiceHelper {

    /** The configuration; its eid is the setting yzj.eid (null when unset). */
    public static YzjConfig getParameterConfig() {
        return new YzjConfig(System.getProperty("yzj.eid"));
    }
}
