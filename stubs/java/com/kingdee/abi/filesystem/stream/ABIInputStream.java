// Stand-in for the host's file input stream.
package com.kingdee.abi.filesystem.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads a stored file.
 */
public class ABIInputStream extends FilterInputStream {
    public ABIInputStream(InputStream in) {
        super(in);
    }
}
