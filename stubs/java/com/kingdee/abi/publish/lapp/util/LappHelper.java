// Stand-in for the analytics core's light-app settings helper (from settings).
package com.kingdee.abi.publish.lapp.util;

/**
 * Light-app deployment settings.
 */
public class LappHelper {

    /** True for a private deployment: setting abi.lapp.private. */
    public static boolean isPrivate() {
        return Boolean.parseBoolean(System.getProperty("abi.lapp.private", "false"));
    }

    /** The configured publish URL prefix: setting abi.lapp.publish.url.prefix (null when unset). */
    public static String getConfiguredPublishUrlPrefix() {
        return System.getProperty("abi.lapp.publish.url.prefix");
    }
}
