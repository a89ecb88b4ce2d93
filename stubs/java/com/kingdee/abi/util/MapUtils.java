// Stand-in for the host's map helpers.
package com.kingdee.abi.util;

import java.util.Map;

/**
 * Null-safe emptiness checks for maps.
 */
public class MapUtils {

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }
}
