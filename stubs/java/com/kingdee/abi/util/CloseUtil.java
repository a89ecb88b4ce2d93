// Stand-in for the host's quiet close helper.
package com.kingdee.abi.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes each non-null argument; a failure is logged and the rest are still closed.
 */
public class CloseUtil {

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.error("Close failed", e);
            }
        }
    }
}
