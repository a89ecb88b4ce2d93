// Stand-in for the host's JSON serialisation helper (on fastjson).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/**
 * Writes objects as JSON text.
 */
public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
