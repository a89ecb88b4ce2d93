// Stand-in for the host's embedding model service: hashed character n-gram vectors.
package kd.bos.servicehelper.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Computes a vector for each input text from its characters and character pairs, each hashed into
 * one of "dimension" slots and counted, then L2-normalised. Texts that share more characters get
 * a higher cosine. Answers errorCode "0" and "result" = {"data":[{"index","embedding"}],"usage"},
 * where "embedding" is the vector as JSON array text; on bad input a non-zero errorCode and a
 * message.
 */
public class AiccService {
    private static final int DEFAULT_DIMENSION = 1024;

    /**
     * Pairs weigh more than single characters, so word order and phrases count.
     */
    private static final float PAIR_WEIGHT = 2f;

    public Map<String, String> syncService(Map<String, String> context, String serviceNumber, String paramJson) {
        Map<String, String> response = new HashMap<>();
        if (serviceNumber == null || serviceNumber.trim().isEmpty()) {
            return error(response, "400", "no model service number");
        }
        JSONObject params;
        try {
            params = JSON.parseObject(paramJson);
        } catch (RuntimeException e) {
            return error(response, "400", "params are not JSON: " + e.getMessage());
        }
        JSONArray input = params == null ? null : params.getJSONArray("input");
        if (input == null || input.isEmpty()) {
            return error(response, "400", "no input texts");
        }
        Integer dimension = params.getInteger("dimension");
        int dim = dimension == null ? DEFAULT_DIMENSION : dimension;
        if (dim <= 0) {
            return error(response, "400", "dimension must be positive: " + dim);
        }
        List<Map<String, Object>> data = new ArrayList<>(input.size());
        long tokens = 0;
        for (int i = 0; i < input.size(); i++) {
            String text = input.getString(i);
            if (text == null || text.isEmpty()) {
                return error(response, "400", "input " + i + " is empty");
            }
            tokens += text.codePointCount(0, text.length());
            Map<String, Object> item = new HashMap<>();
            item.put("object", "embedding");
            item.put("index", i);
            item.put("embedding", JSON.toJSONString(vectorOf(text, dim)));
            data.add(item);
        }
        Map<String, Object> usage = new HashMap<>();
        usage.put("prompt_tokens", tokens);
        usage.put("total_tokens", tokens);
        Map<String, Object> result = new HashMap<>();
        result.put("object", "list");
        result.put("model", serviceNumber);
        result.put("data", data);
        result.put("usage", usage);
        response.put("errorCode", "0");
        response.put("message", "success");
        response.put("result", JSON.toJSONString(result));
        return response;
    }

    private static Map<String, String> error(Map<String, String> response, String code, String message) {
        response.put("errorCode", code);
        response.put("message", message);
        return response;
    }

    /**
     * Case-folded code points and adjacent pairs, skipping whitespace, hashed and normalised.
     */
    static float[] vectorOf(String text, int dim) {
        float[] vector = new float[dim];
        int[] cps = text.toLowerCase(Locale.ROOT).codePoints()
                .filter(c -> !Character.isWhitespace(c)).toArray();
        for (int i = 0; i < cps.length; i++) {
            vector[slot(cps[i], 0, dim)] += 1f;
            if (i + 1 < cps.length) {
                vector[slot(cps[i], cps[i + 1], dim)] += PAIR_WEIGHT;
            }
        }
        double norm = 0;
        for (float v : vector) {
            norm += v * v;
        }
        if (norm > 0) {
            float scale = (float) (1 / Math.sqrt(norm));
            for (int i = 0; i < dim; i++) {
                vector[i] *= scale;
            }
        }
        return vector;
    }

    /**
     * Mixes the gram's code points into a slot; a single character has second = 0.
     */
    private static int slot(int first, int second, int dim) {
        int h = first * 0x9E3779B1 + second * 0x85EBCA6B + (second == 0 ? 0 : 0x27D4EB2F);
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 13;
        return Math.floorMod(h, dim);
    }
}
