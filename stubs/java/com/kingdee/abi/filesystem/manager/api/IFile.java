// Stand-in for the host's temp file handle.
package com.kingdee.abi.filesystem.manager.api;

/**
 * A new temp file to write.
 */
public interface IFile {
    IFileWriter createWriter();

    /** The name that later opens the file through FileFactory.newFileVisitor. */
    String getName();
}
