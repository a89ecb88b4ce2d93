// Stand-in for the host's date formatting.
package com.kingdee.abi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates as yyyy-MM-dd.
 */
public class DateUtils {

    public static String DateToString(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
