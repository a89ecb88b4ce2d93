// Stand-in for the host's SQL text helper.
package com.kingdee.abi.util;

/**
 * Builds parameterised SQL fragments.
 */
public class SqlUtil {

    /** Appends "(?, ?, ...)" with count placeholders, e.g. "... IN " + 2 gives "... IN (?, ?)". */
    public static String appendInCondition(String sql, int count) {
        StringBuilder sb = new StringBuilder(sql).append('(');
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(')').toString();
    }
}
