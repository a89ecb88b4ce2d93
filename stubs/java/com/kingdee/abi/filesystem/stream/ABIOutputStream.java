// Stand-in for the host's file output stream.
package com.kingdee.abi.filesystem.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a stored file.
 */
public class ABIOutputStream extends FilterOutputStream {
    public ABIOutputStream(OutputStream out) {
        super(out);
    }

    /** Writes the block in one call rather than byte by byte. */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
