// Stand-in for the host's temp file store (files under java.io.tmpdir).
package com.kingdee.abi.filesystem.manager;

import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.api.IFileWriter;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.filesystem.stream.ABIOutputStream;
import com.kingdee.abi.util.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Temp files in java.io.tmpdir/abi-temp/<type>, opened again by their name.
 */
public class FileFactory {

    /** Opens an existing temp file; reading fails when it does not exist. */
    public static IFileVisitor newFileVisitor(TempFileType type, String fileName) {
        final File file = new File(directory(type), fileName);
        return new IFileVisitor() {
            public ABIInputStream getInputStream() throws IOException {
                return new ABIInputStream(new FileInputStream(file));
            }
        };
    }

    /** Creates a new empty temp file with a generated name. */
    public static IFile newTempFile(TempFileType type) {
        final File file;
        try {
            file = File.createTempFile("abi", ".tmp", directory(type));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new IFile() {
            public IFileWriter createWriter() {
                return new IFileWriter() {
                    private ABIOutputStream out;

                    public ABIOutputStream getOutputStream() throws IOException {
                        if (out == null) {
                            out = new ABIOutputStream(new FileOutputStream(file));
                        }
                        return out;
                    }

                    public void close(Exception failure) {
                        CloseUtil.close(out);
                        if (failure != null) {
                            file.delete();
                        }
                    }
                };
            }

            public String getName() {
                return file.getName();
            }
        };
    }

    private static File directory(TempFileType type) {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "abi-temp"), type.name().toLowerCase());
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new UncheckedIOException(new IOException("Cannot create directory " + dir));
        }
        return dir;
    }
}
