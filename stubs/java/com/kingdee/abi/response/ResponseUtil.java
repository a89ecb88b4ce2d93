// Stand-in for the host's response writer (UTF-8 JSON).
package com.kingdee.abi.response;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes responses as UTF-8 JSON: {"success":true,"data":...} or
 * {"success":false,"errorCode":...,"message":...}.
 */
public class ResponseUtil {

    public static byte[] output(ResponseSuccessWrap wrap) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("success", Boolean.TRUE);
        body.put("data", wrap.getData());
        return toBytes(body);
    }

    /** The error code is the AbstractException's code, else 0; the message falls back to the class name. */
    public static byte[] output(Exception e) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("success", Boolean.FALSE);
        body.put("errorCode", e instanceof AbstractException ? ((AbstractException) e).getErrorCode() : 0);
        body.put("message", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
        return toBytes(body);
    }

    private static byte[] toBytes(Map<String, Object> body) {
        return JsonUtil.encodeToString(body).getBytes(StandardCharsets.UTF_8);
    }
}
