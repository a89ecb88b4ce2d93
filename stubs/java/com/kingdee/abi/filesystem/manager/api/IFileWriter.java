// Stand-in for the host's writer of a temp file.
package com.kingdee.abi.filesystem.manager.api;

import com.kingdee.abi.filesystem.stream.ABIOutputStream;

import java.io.IOException;

/**
 * Writes a temp file.
 */
public interface IFileWriter {
    ABIOutputStream getOutputStream() throws IOException;

    /** Ends the write; a non-null failure discards the file. */
    void close(Exception failure);
}
