// Stand-in for the host's success response body.
package com.kingdee.abi.response;

/**
 * The data of a successful call.
 */
public class ResponseSuccessWrap {

    private final Object data;

    public ResponseSuccessWrap(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
