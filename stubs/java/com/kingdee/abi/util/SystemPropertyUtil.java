// Stand-in for the host's settings: global and tenant settings are Java system properties.
package com.kingdee.abi.util;

/**
 * Reads settings from System properties, with the caller's default when a key is unset or unreadable.
 */
public class SystemPropertyUtil {

    /** True only when the key is set to "true" (any case). */
    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(System.getProperty(key));
    }

    public static int getInt(String key, int defaultValue) {
        return parseInt(System.getProperty(key), defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static boolean getTenantBoolean(String key, boolean defaultValue) {
        String value = getTenantProperty(key);
        return isEmptyValue(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static int getTenantInt(String key, int defaultValue) {
        return parseInt(getTenantProperty(key), defaultValue);
    }

    /** Null when unset. */
    public static String getTenantProperty(String key) {
        return System.getProperty(key);
    }

    /**
     * The tenant setting or the default. The third argument asks the host to bypass its settings
     * cache; settings are read live here, so every call already sees the latest value.
     */
    public static String getTenantProperty(String key, String defaultValue, boolean refresh) {
        String value = getTenantProperty(key);
        return isEmptyValue(value) ? defaultValue : value;
    }

    private static boolean isEmptyValue(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int parseInt(String value, int defaultValue) {
        if (isEmptyValue(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtil.warn("Setting is not a number, default used: " + value);
            return defaultValue;
        }
    }
}
