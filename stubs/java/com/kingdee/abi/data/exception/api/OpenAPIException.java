// Stand-in for the host's open-API error.
package com.kingdee.abi.data.exception.api;

/**
 * An error of the open API, with an error code (0 when none is given).
 */
public class OpenAPIException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public OpenAPIException(String message) {
        this(0, message);
    }

    public OpenAPIException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
