// Stand-in for the host's JSON helpers (on fastjson).
package com.kingdee.abi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Encodes objects to one-line JSON from their bean getters and decodes JSON into maps and beans.
 * Null properties are left out, so a null list and an empty list stay apart.
 */
public class JsonUtil {

    /** A getter that throws (a derived value) is left out rather than failing the whole encoding. */
    public static String encodeToString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.IgnoreErrorGetter);
    }

    /**
     * A JSON object given Map.class decodes to a Map with Boolean, Integer, String, ... values.
     * Beans decode into their fields, also those without a setter.
     */
    public static <T> T decodeFromString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
    }

    /** Decodes with the parser's registered decoders. */
    public static <T> T decodeFromString(CustomJsonParser parser, String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz, parser.config);
    }

    public static <T> List<T> decodeFromStringToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * A parser with decoders for chosen declared types: every value whose declared type is a
     * registered class (a field, a list element, ...) goes through that class's decoder.
     */
    public static class CustomJsonParser {
        private final ParserConfig config = new ParserConfig();

        public CustomJsonParser() {
            // Generated deserializers could bypass the registered ones for nested values.
            config.setAsmEnable(false);
        }

        public <T> void addCustomDecoder(Class<T> clazz, final AbstractJsonDecoder<T> decoder) {
            decoder.config = config;
            config.putDeserializer(clazz, new ObjectDeserializer() {
                @SuppressWarnings("unchecked")
                public <X> X deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                    Object node = parser.parse();
                    if (node == null) {
                        return null;
                    }
                    if (!(node instanceof JSONObject)) {
                        throw new IllegalArgumentException("Expected a JSON object for " + type + ": " + node);
                    }
                    return (X) decoder.decode(new AbstractJsonDecoder.Json((JSONObject) node));
                }

                public int getFastMatchToken() {
                    return JSONToken.LBRACE;
                }
            });
        }
    }

    /**
     * Decodes one JSON object of a registered type, usually by picking the concrete class.
     */
    public static abstract class AbstractJsonDecoder<T> {
        private ParserConfig config = ParserConfig.getGlobalInstance();

        protected abstract T decode(Json json);

        /** Decodes the node as the given class through the same parser. */
        protected <X> X fromJson(Json json, Class<X> clazz) {
            return JSON.parseObject(json.node.toJSONString(), clazz, config);
        }

        /** One JSON object node. */
        public static class Json {
            private final JSONObject node;

            Json(JSONObject node) {
                this.node = node;
            }

            /** The attribute as text, or null when absent. */
            public String getAttrValue(String name) {
                return node.getString(name);
            }
        }
    }
}
