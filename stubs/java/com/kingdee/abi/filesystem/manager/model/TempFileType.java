// Stand-in for the host's kinds of temp files.
package com.kingdee.abi.filesystem.manager.model;

/**
 * Kinds of temp files; each kind has its own directory.
 */
public enum TempFileType {
    EMBEDDED_AI_CACHE
}
