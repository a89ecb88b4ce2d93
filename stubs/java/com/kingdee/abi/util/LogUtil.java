// Stand-in for the host's logging (writes to standard error).
package com.kingdee.abi.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes one line per message to standard error, with a level prefix; errors add the stack trace.
 */
public class LogUtil {

    public static void info(String message) {
        write("INFO", message, null);
    }

    public static void warn(String message) {
        write("WARN", message, null);
    }

    public static void error(String message) {
        write("ERROR", message, null);
    }

    public static void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    public static void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    private static void write(String level, String message, Throwable t) {
        StringBuilder sb = new StringBuilder("[").append(level).append("] ")
                .append(Thread.currentThread().getName()).append(": ").append(message);
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sb.append(System.lineSeparator()).append(sw.toString().trim());
        }
        System.err.println(sb);
    }
}
