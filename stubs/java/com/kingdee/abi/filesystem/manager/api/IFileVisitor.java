// Stand-in for the host's reader of an existing temp file.
package com.kingdee.abi.filesystem.manager.api;

import com.kingdee.abi.filesystem.stream.ABIInputStream;

import java.io.IOException;

/**
 * Reads an existing temp file.
 */
public interface IFileVisitor {
    ABIInputStream getInputStream() throws IOException;
}
