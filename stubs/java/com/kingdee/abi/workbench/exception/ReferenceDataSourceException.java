// Stand-in for the host's error about data a card or chart refers to.
package com.kingdee.abi.workbench.exception;

/**
 * The data source that a card or chart refers to cannot be read.
 */
public class ReferenceDataSourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReferenceDataSourceException(String message) {
        super(message);
    }
}
