// Stand-in for the host's stack trace formatter.
package com.kingdee.abi.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a throwable's stack trace as text.
 */
public class StackTraceUtil {

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
