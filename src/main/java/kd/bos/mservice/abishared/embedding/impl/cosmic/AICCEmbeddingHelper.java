/*
 * Turns text into float vectors by calling a remote embedding service through the platform's
 * service dispatcher. batchEmbed drops empty strings, splits the rest into batches sized by a
 * tenant property, and calls embeds on each batch in order. For each call, embeds builds a request
 * with the input list and a dimension, sends it with a context map of source code, scene and
 * session id, checks the error code, and parses the JSON data array into vectors.
 * embeddingAvailable is a separate static check on two tenant properties. Failures reach callers
 * as EmbeddingException.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.gptas.common.GptasErrorCode;
import kd.bos.gptas.common.embedding.exception.EmbeddingException;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AICCEmbeddingHelper {

    /**
     * gptas的embedding模型
     */
    private static final String MAAS_EMBEDDING_MODEL_NUMBER = "QING_EXCLUSIVE_EM";
    /**
     * Model label stamped on every parsed vector, whatever model number was configured for the
     * call.
     */
    private static final String BAIDU_EMBEDDING_BGE_LARGE_ZH = "BAIDU_EMBEDDING_BGE_LARGE_ZH";

    /**
     * sceneSessionId在contextMap中的key
     */
    public static final String SCENE_SESSIONID = "sceneSessionId";
    /**
     * sourceCode
     */
    public static final String SOURCE_CODE_KEY = "sourceCode";
    /**
     * 场景在contextMap中的key
     */
    public static final String SCENE_FLAG = "scene";


    /**
     * cosmic场景使用AIUnit的向量能力
     */
    public static boolean embeddingAvailable() {
        // The tenant switch defaults to true when unset, so only an explicit false turns embedding
        // off.
        boolean opened =
                SystemPropertyUtil.getTenantBoolean("abi.embedding.enable", true);
        // 没使用开关的判断直接返回 false
        if (!opened) {
            return false;
        }
        // ai向量账号没有配置，则返回默认值false
        if (StringUtils.isEmpty(SystemPropertyUtil.getTenantProperty("ai.vdb.default"))) {
            return false;
        }
        return true;
    }

    /**
     * 向量化
     *
     * @param value 原始输入
     * @return 向量
     */
    public EmbeddingVector embed(String value, AIUnitParam aiUnitParam) {
        // Null or empty input returns null without any remote call.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // The one-element list means index 0 of the result is this value's vector; unlike
        // batchEmbed, no original text is set here.
        List<EmbeddingVector> vectors = embeds(Collections.singletonList(value), aiUnitParam);
        if (CollectionUtils.isEmpty(vectors)) {
            return null;
        }
        return vectors.get(0);
    }

    public List<EmbeddingVector> batchEmbed(List<String> values, AIUnitParam aiUnitParam) {
        if (values == null) {
            return new ArrayList<>();
        }
        // Null and empty entries are dropped first, so result positions follow the filtered list,
        // not the caller's: ["a", "", "b"] yields vectors for "a" and "b" only.
        values = removeEmpty(values);
        if (CollectionUtils.isEmpty(values)) {
            return new ArrayList<>();
        }
        int batchSize = getBatchSize();

        int totalSize = values.size();
        List<EmbeddingVector> embeddingVectors = new ArrayList<>();
        // 按批次顺序处理，保持顺序
        int batchCount = (totalSize + batchSize - 1) / batchSize;
        for (int i = 0; i < batchCount; i++) {
            List<String> oneBatchValues =
                    values.subList(i * batchSize, Math.min(totalSize, (i + 1) * batchSize));
            // A failing batch throws EmbeddingException out of the loop, so vectors from earlier
            // batches are not returned.
            List<EmbeddingVector> oneBatchResult = embeds(oneBatchValues, aiUnitParam);
            if (oneBatchResult != null) {
                embeddingVectors.addAll(oneBatchResult);
            }
        }
        // Texts are attached by position only when the vector count equals the input count; if the
        // counts differ, no vector gets its text.
        if (CollectionUtils.isNotEmpty(embeddingVectors)
                && embeddingVectors.size() == values.size()) {
            // 如果是全部成功，则一一对应
            for (int i = 0; i < embeddingVectors.size(); i++) {
                embeddingVectors.get(i).setOriginalText(values.get(i));
            }
        }
        return embeddingVectors;
    }

    private List<String> removeEmpty(List<String> values) {
        // Builds a new list in the original order, leaving the caller's list unchanged.
        List<String> result = new ArrayList<>(values.size());
        for (String value : values) {
            if (StringUtils.isNotEmpty(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * 调用sc的embeding接口
     * @param aiUnitParam
     * @return sc返回结果
     */
    private static Map<String, String> invokeEmbeddingService(Map<String, Object> params, AIUnitParam aiUnitParam) {
        // The context marks the call as non-streaming and carries source code, scene and session
        // id. The reply is read as a string map whose errorCode, message and result keys are used
        // later.
        Map<String, String> context = new HashMap<>();
        context.put("stream", "false");
        addGptasSourceCodeToMap(context,aiUnitParam);
        String paramString = SerializationUtils.toJsonString(params);
        String serviceNumber = getEmbeddingModelNumber();

        return (Map<String, String>) DispatchServiceHelper.invokeBizService(
                "ai", "aicc", "AiccService", "syncService",
                new Object[] {context, serviceNumber, paramString});
    }
    private static void addGptasSourceCodeToMap(Map<String, String> contextMap, AIUnitParam aiUnitParam) {
        contextMap.put(SOURCE_CODE_KEY, aiUnitParam.getSourceCode());
        // Scene must be non-null, or name() throws, and embeds then wraps the failure as an
        // EmbeddingException.
        contextMap.put(SCENE_FLAG,aiUnitParam.getScene().name());
        contextMap.put(SCENE_SESSIONID,aiUnitParam.getSceneSessionId());
        // The full context map is logged at info level on every call.
        LogUtil.info("gptas contextMap:"+ JsonUtil.encodeToString(contextMap));
    }
    /**
     * 获取模型number
     *
     * @return 模型number
     */
    private static String getEmbeddingModelNumber() {
        // A non-empty tenant property overrides the built-in model number; a missing or empty one
        // falls back to the constant.
        String number = SystemPropertyUtil.getTenantProperty("abi.embedding.model.number");
        if (StringUtils.isNotEmpty(number)) {
            return number;
        }
        return MAAS_EMBEDDING_MODEL_NUMBER;
    }

    /**
     * 向量化
     *
     * @param texts 待向量化文本列表
     * @param aiUnitParam
     * @return 向量列表
     */
    private List<EmbeddingVector> embeds(List<String> texts, AIUnitParam aiUnitParam) {
        try {
            // 请求参数
            Map<String, Object> params = parseRequest(texts);
            // 调用向量化模型
            Map<String, String> result = invokeEmbeddingService(params, aiUnitParam);
            // 检查响应错误
            validateResponse(result);
            // 解析响应内容
            String response = result.get("result");
            return parseResponse(response);
        } catch (EmbeddingException e) {
            throw e;
        } catch (Exception e) {
            LogUtil.error("Embedding failed", e);
            throw new EmbeddingException(
                    GptasErrorCode.EMBEDDING_ERROR, "Embedding failed: " + e.getMessage(), e);
        }
    }

    private Map<String, Object> parseRequest(List<String> texts) {
        Map<String, Object> params = new HashMap<>();
        // The request asks for the same fixed dimension that is recorded on each parsed vector.
        params.put("input", texts);
        params.put("dimension", dimension());
        return params;
    }

    /**
     * 检查响应是否有错误
     */
    private void validateResponse(Map<String, String> result) throws EmbeddingException {
        String errorCode = result.get("errorCode");
        // Only the exact string "0" counts as success; a missing errorCode is also treated as an
        // error, with null in the message.
        if (!"0".equals(errorCode)) {
            String errMessage = result.get("message");
            throw new EmbeddingException(
                    GptasErrorCode.EMBEDDING_SERVICE_ERROR,
                    String.format("Embedding service error (code: %s): %s", errorCode, errMessage));
        }
    }

    /**
     * 构建embedding结果。
     *
     * @param response 模型返回值
     * @return embedding
     * @throws EmbeddingException exception
     */
    private List<EmbeddingVector> parseResponse(String response) throws EmbeddingException {
        JSONObject contentJson = JSON.parseObject(response);
        // 校验百度返回值
        if (!contentJson.containsKey("usage")) {
            throw new EmbeddingException(
                    GptasErrorCode.EMBEDDING_MODEL_ERROR, "Invalid Baidu embedding response: " + response);
        }
        // Vector order follows the "data" array order. Each "embedding" value is read as a string
        // and parsed again into a list of floats.
        JSONArray jsonArray = contentJson.getJSONArray("data");
        List<EmbeddingVector> vectors = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            String embeddingString = jsonArray.getJSONObject(i).getString("embedding");
            List<Float> vectorData =
                    JSON.parseObject(embeddingString, new TypeReference<List<Float>>() {
                    });
            EmbeddingVector vector = new EmbeddingVector();
            vector.setVector(vectorData);
            vector.setModel(BAIDU_EMBEDDING_BGE_LARGE_ZH);
            // Model and dimension come from constants, not from the response.
            vector.setDimension(dimension());
            vectors.add(vector);
        }
        return vectors;
    }

    private void updateToken(String taskId, Long tokens, Long promptTokens) {
        Map<String, Object> map = new HashMap<>(16);
        if (null != tokens && tokens > 0) {
            map.put("totaltokens", tokens);
        }

        if (null != promptTokens && promptTokens > 0) {
            map.put("prompttokens", promptTokens);
        }

        if (!map.isEmpty()) {
            DynamicObject taskObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(taskId), "aicc_task");
            for (Map.Entry<String, Object> kv : map.entrySet()) {
                taskObject.set(kv.getKey(), kv.getValue());
            }
            SaveServiceHelper.update(taskObject);
        }
    }

    private static int dimension() {
        // Fixed at 1024, both for requests and for getModelDimensionCount.
        return 1024;
    }

    private static int getBatchSize() {
        // Defaults to 10 when unset. The floor of 1 keeps zero or negative settings from causing
        // division by zero or empty batches in batchEmbed.
        return Math.max(1, SystemPropertyUtil.getTenantInt("abi.embedding.batch.size", 10));
    }

    public static int getModelDimensionCount() {
        return dimension();
    }
}
