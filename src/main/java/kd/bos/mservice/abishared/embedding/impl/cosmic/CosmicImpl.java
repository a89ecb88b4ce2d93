/*
 * Stores and searches text embeddings in a vector database, using one collection per scene, model
 * dimension and account, and records each stored tag through EmbeddingRecordHelper under the
 * injected transaction. Writes go through embedding: it saves the record, makes sure the
 * collection exists, and embeds the values in batches of five before inserting the rows. The
 * clear, exist, getExistTags and findRelevant methods filter rows by tag and sub-scene. Every
 * public method opens its own VDBClientWrapper, calls init before use and closes the wrapper in
 * finally. Query texts are embedded with an AI session id that is cached per account and user and
 * reused up to a per-scene limit.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.seed.service.SeedService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.ai.vdb.Filter;
import kd.ai.vdb.QueryParameters;
import kd.ai.vdb.filterImpl.EqualFilter;
import kd.ai.vdb.objects.CollectionData;
import kd.ai.vdb.objects.CollectionMeta;
import kd.ai.vdb.objects.DataType;
import kd.ai.vdb.objects.FieldMeta;
import kd.ai.vdb.objects.IdFieldMeta;
import kd.ai.vdb.objects.TextFieldMeta;
import kd.ai.vdb.objects.TokenizeType;
import kd.ai.vdb.objects.VectorFieldMeta;
import kd.ai.vdb.objects.VectorSimilarity;
import kd.bos.context.RequestContext;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;
import kd.bos.mservice.abishared.embedding.IEmbedding;
import kd.bos.mservice.abishared.embedding.record.EmbeddingRecordHelper;

public class CosmicImpl implements IEmbedding {
    /**
     * Column names are shared by the schema in buildCollectionMeta and by the filters and reads
     * below, so a rename here changes both sides; collections that already exist keep their old
     * schema, since they are never recreated.
     */
    private static final String COLUMN_NAME_VECTOR = "vector";
    private static final String COLUMN_NAME_TAG = "tag";
    private static final String COLUMN_NAME_CONTENT = "content";
    private static final String COLUMN_NAME_CREATE_TIME = "createTime";

    private static final String COLUMN_SUB_SCENE = "subScene";
    /**
     * Prefixes for global-session cache keys; embedQueryText appends accountId_userId to each, so
     * every account and user pair has its own entries.
     */
    private static final String QUERY_EMBEDDING_SCENE_SESSIONID_CACHE_PREFIX = "abi.embedding.scene.sessionid.cache.";
    private static final String QUERY_EMBEDDING_SCENE_COUNT_CACHE_PREFIX = "abi.embedding.scene.count.cache.";

    /**
     * Created by getEmbeddingRecordHelper on first use and reused for later calls on this
     * instance.
     */
    private EmbeddingRecordHelper embeddingRecordHelper;

    private EmbeddingRecordHelper getEmbeddingRecordHelper()
    {
        if(embeddingRecordHelper == null)
        {
            embeddingRecordHelper = new EmbeddingRecordHelper();
        }
        return embeddingRecordHelper;
    }

    /**
     * Transaction around the record writes in embedding, clear and reset; each of these calls
     * beginRequired, marks rollback on failure and calls end in finally.
     */
    private ITransactionManagement tx;
    public CosmicImpl(ITransactionManagement tx)
    {
        this.tx = tx;
    }

    /**
     * Returns true only when the record is saved and every batch is inserted; any exception marks
     * the transaction for rollback, is logged, and yields false.
     */
    @Override
    public boolean embedding(String tag, Set<String> values, EmbeddingScene scene, String subScene, long timeout, AIUnitParam aiUnitParam) {
        AICCEmbeddingHelper embeddingHelper = new AICCEmbeddingHelper();
        VDBClientWrapper vdbClient = null;
        try
        {
            tx.beginRequired();
            // The dimension comes from the current model, so the collection name and the vector
            // field size match the vectors that batchEmbed returns.
            CollectionMeta collectionMeta = buildCollectionMeta(AICCEmbeddingHelper.getModelDimensionCount(), scene); // 构建Colletion Meta

            String collectionName = collectionMeta.getName();
            // The record is saved before any VDB work, so a failure afterwards marks it for
            // rollback with the transaction.
            getEmbeddingRecordHelper().saveRecord(tag, collectionName, scene, subScene, timeout);

            vdbClient = new VDBClientWrapper();
            vdbClient.init(); // 连接VDB客户端

            // Creates the collection only when it is absent; an existing collection keeps whatever
            // schema it was made with.
            vdbClient.createCollectionIfNotExist(collectionMeta);

            batchEmbeddingAndInsert(embeddingHelper, values, tag, subScene, collectionMeta, vdbClient, aiUnitParam);

            return true;
        }
        catch (Exception e)
        {
            tx.markRollback();
            LogUtil.error("insert vdb failed", e);
            return false;
        }
        finally
        {
            tx.end();
            CloseUtil.close(vdbClient);
        }
    }

    /**
     * Embeds the query once, converts its components to doubles for the search, and returns up to
     * topCount content strings; a failed embedding or search gives an empty list.
     */
    @Override
    public List<String> findRelevant(String tag, String queryText, int topCount, EmbeddingScene scene, String subScene)
    {
        List<String> result = new ArrayList<>();
        EmbeddingVector vector = embedQueryText(queryText);
        if(vector == null)
        {
            return result;
        }

        List<Float> floatVector = vector.getVector();
        // The vector field is declared as DataType.DOUBLE, so each Float is widened into a double
        // array of the same length.
        double[] doubleVector= new double[floatVector.size()];
        for(int i = 0;i < floatVector.size() ;i++)
        {
            doubleVector[i] = floatVector.get(i);
        }

        VDBClientWrapper vdbClient = null;
        try
        {
            vdbClient = new VDBClientWrapper();
            vdbClient.init();
            result = findRelevant(vdbClient, doubleVector, tag, generateCollectionName(getCurrentEmbeddingModelDimCount(), scene), topCount, subScene);
        }
        catch (Exception e)
        {
            LogUtil.error("search vdb failed", e);
            return result;
        }
        finally
        {
            CloseUtil.close(vdbClient);
        }

        return result;
    }

    /**
     * Works like the single-tag search but embeds the query once and reuses one client for every
     * tag, keying the results by tag; duplicate tags overwrite the same key. If a search throws,
     * the tags already searched stay in the returned map and the rest are absent.
     */
    @Override
    public Map<String,List<String>> findRelevant(List<String> tags, String queryText, int topCount, EmbeddingScene scene, String subScene)
    {
        Map<String,List<String>> result = new HashMap<>();
        long now = new Date().getTime();
        EmbeddingVector vector = embedQueryText(queryText);
        long embeddingCost = new Date().getTime() - now;
        if(vector == null)
        {
            return result;
        }

        List<Float> floatVector = vector.getVector();
        double[] doubleVector= new double[floatVector.size()];
        for(int i = 0;i < floatVector.size() ;i++)
        {
            doubleVector[i] = floatVector.get(i);
        }

        VDBClientWrapper vdbClient = null;
        try
        {
            vdbClient = new VDBClientWrapper();
            vdbClient.init();

            for(String tag : tags)
            {
                List<String> oneTagResult = findRelevant(vdbClient, doubleVector, tag, generateCollectionName(getCurrentEmbeddingModelDimCount(), scene), topCount, subScene);

                result.put(tag, oneTagResult);
            }

            // Measured from the same start as embeddingCost, so it includes the embedding time.
            long findRelevantCost = new Date().getTime() - now;
            LogUtil.info("Embedding cost:" + embeddingCost + "ms" +", findRelevant cost:" + findRelevantCost + "ms");
        }
        catch (Exception e)
        {
            LogUtil.error("search vdb failed", e);
            return result;
        }
        finally
        {
            CloseUtil.close(vdbClient);
        }

        return result;
    }

    /**
     * Deletes rows that match both the tag and the sub-scene from the current collection, then
     * deletes the matching record, all inside the transaction; any exception is logged, the
     * transaction is marked for rollback, and the method returns false.
     */
    @Override
    public boolean clear(String tag, EmbeddingScene scene, String subScene)
    {
        VDBClientWrapper vdbClient = null;
        try
        {
            tx.beginRequired();
            vdbClient = new VDBClientWrapper();
            vdbClient.init();
            Filter tagFilter = new EqualFilter(COLUMN_NAME_TAG, tag);
            // The single space keeps this filter in step with createOneRowData, which stores a
            // null sub-scene as " ", so rows written with null are matched by calls passing null.
            Filter subSceneFilter = new EqualFilter(COLUMN_SUB_SCENE, subScene == null ? " " : subScene);
            Filter filter = Filter.and(tagFilter, subSceneFilter);
            vdbClient.delete(generateCollectionName(getCurrentEmbeddingModelDimCount(), scene), filter);
            getEmbeddingRecordHelper().deleteRecord(scene, subScene, tag);// 带子场景的数据删除
            return true;
        }
        catch (Exception e)
        {
            tx.markRollback();
            LogUtil.error("clear vdb failed", e);
        }
        finally
        {
            tx.end();
            CloseUtil.close(vdbClient);
        }
        return false;
    }
    /**
     * Queries at most one row, selecting only the tag column; a missing collection makes query
     * return null, so the result is false, as it also is after any exception.
     */
    @Override
    public boolean exist(String tag, EmbeddingScene scene, String subScene)
    {
        VDBClientWrapper vdbClient = null;
        try
        {
            vdbClient = new VDBClientWrapper();
            vdbClient.init();
            String collectionName = generateCollectionName(getCurrentEmbeddingModelDimCount(), scene);
            Filter tagFilter = new EqualFilter(COLUMN_NAME_TAG, tag);
            Filter subSceneFilter = new EqualFilter(COLUMN_SUB_SCENE, subScene == null ? " " : subScene);
            Filter filter = Filter.and(tagFilter, subSceneFilter);
            QueryParameters queryParameters = new QueryParameters(collectionName, 1, new String[]{COLUMN_NAME_TAG});
            queryParameters.setFilter(filter);

            CollectionData collectionData = vdbClient.query(queryParameters);
            if(collectionData != null && collectionData.size() > 0)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            LogUtil.error("check tag exist failed, tag=" + tag, e);
        }
        finally
        {
            CloseUtil.close(vdbClient);
        }

        return false;
    }

    /**
     * Runs one limit-1 query per tag and keeps the tags that have a hit, in input order; duplicate
     * input tags appear twice in the output. After an exception, the tags found before it are
     * still returned.
     */
    @Override
    public List<String> getExistTags(List<String> tags, EmbeddingScene scene, String subScene)
    {
        List<String> existTags = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(tags))
        {
            return existTags;
        }

        VDBClientWrapper vdbClient = null;
        try
        {
            vdbClient = new VDBClientWrapper();
            vdbClient.init();
            String collectionName = generateCollectionName(getCurrentEmbeddingModelDimCount(), scene);
            for(String tag : tags)
            {
                Filter tagFilter = new EqualFilter(COLUMN_NAME_TAG, tag);
                Filter subSceneFilter = new EqualFilter(COLUMN_SUB_SCENE, subScene == null ? " " : subScene);
                Filter filter = Filter.and(tagFilter, subSceneFilter);
                QueryParameters queryParameters = new QueryParameters(collectionName, 1, new String[]{COLUMN_NAME_TAG});
                queryParameters.setFilter(filter);

                CollectionData collectionData = vdbClient.query(queryParameters);
                if(collectionData != null && collectionData.size() > 0)
                {
                    existTags.add(tag);
                }
            }
            return existTags;
        }
        catch (Exception e)
        {
            LogUtil.error("find exist tag failed", e);
        }
        finally
        {
            CloseUtil.close(vdbClient);
        }

        return existTags;
    }

    /**
     * Drops the collection of each scene at the current model dimension, then resets the records;
     * collections named for another dimension are left in place. Failures are logged and the
     * transaction is marked for rollback.
     */
    @Override
    public void reset() {
        VDBClientWrapper vdbClient = new VDBClientWrapper();
        try
        {
            vdbClient.init();
            tx.beginRequired();
            for (EmbeddingScene scene : EmbeddingScene.values()) {
                String collectionName = generateCollectionName(getCurrentEmbeddingModelDimCount(), scene);
                vdbClient.dropCollection(collectionName);
            }

            getEmbeddingRecordHelper().reset();
        }
        catch (Exception e)
        {
            tx.markRollback();
            LogUtil.error("reset vdb failed", e);
        }
        finally {
            tx.end();
            CloseUtil.close(vdbClient);
        }
    }

    /**
     * Builds the schema: the built-in id, a cosine-similarity double vector of dimensionCount,
     * tag, sub-scene, creation time and tokenized content. createOneRowData must fill the fields
     * in this same order.
     */
    private CollectionMeta buildCollectionMeta(int dimensionCount, EmbeddingScene scene) {
        //构造Collection的元数据， 包含Schema和索引信息
        CollectionMeta collection = new CollectionMeta();
        collection.setName(generateCollectionName(dimensionCount, scene));

        collection.addField(new IdFieldMeta()); //Id字段， 内置ID字段

        //向量字段，指定 维度数，相似度计算方式;
        // 创建向量索引
        collection.addField(new VectorFieldMeta(COLUMN_NAME_VECTOR, DataType.DOUBLE, dimensionCount, VectorSimilarity.COSINE));
        collection.addField(new FieldMeta(COLUMN_NAME_TAG, DataType.STRING)); // 自定义字段
        collection.addField(new FieldMeta(COLUMN_SUB_SCENE, DataType.STRING)); // 自定义字段，子场景

        collection.addField(new FieldMeta(COLUMN_NAME_CREATE_TIME, DataType.DATETIME)); // 自定义字段
        collection.addField(new TextFieldMeta(COLUMN_NAME_CONTENT, TokenizeType.DEFAULT)); // 自定义字段

        return collection;
    }
    /**
     * The name has the form QINGAI_<scene>_<dimension>_<account>, so a scene named S with 1024
     * dimensions for account 42 gives QINGAI_S_1024_42. Reads use the current model dimension, so
     * after a switch to a model with another dimension, the earlier collection is no longer read.
     */
    private String generateCollectionName(int dimensionCount, EmbeddingScene scene)
    {
        String accountId = RequestContext.get().getAccountId();
        String fullSceneName = scene.name();
        return String.format("QINGAI_%s_%s_%s", fullSceneName, dimensionCount, accountId);
    }

    /**
     * Appends one row per vector to a CollectionData sized for that many rows and sends them in a
     * single insert; the wrapper skips the insert when the collection does not exist.
     */
    private void insertVector(String tag, String subScene, CollectionMeta collectionMeta, VDBClientWrapper vdbClient, List<EmbeddingVector> vectors)
    {
        CollectionData collectionData = new CollectionData(collectionMeta, vectors.size()); // 构建Collection数据部分

        for(EmbeddingVector vector : vectors)
        {
            Object[] oneRowData = createOneRowData(tag, subScene,vector);// 构造每一行数据
            collectionData.append(oneRowData);
        }
        vdbClient.insert(collectionData); // 设置Collection数据部分
    }

    /**
     * A fresh random UUID for each row means that inserting the same text twice stores two rows.
     */
    private Object[] createOneRowData(String tag, String subScene,EmbeddingVector vector)
    {
        List<Float> floatVector = vector.getVector();
        double[] doubleVector= new double[floatVector.size()];
        for(int i = 0;i < floatVector.size() ;i++)
        {
            doubleVector[i] = floatVector.get(i);
        }

        String id = UUID.randomUUID().toString();
        // A null sub-scene becomes a single space, the same value the filters use for null, so
        // later lookups with null still match.
        if(subScene == null){subScene = " ";}
        return new Object[]{ // 字段的顺序需要与schema的定义顺序一致
                id,
                doubleVector, // 对应VectorField
                tag, // 对应String字段
                subScene, // 子场景，对应string字段
                new Date(), // 对应Date字段(createTime)
                vector.getOriginalText()// 对应Text字段，分词的内容
        };
    }

    private int getCurrentEmbeddingModelDimCount()
    {
        return AICCEmbeddingHelper.getModelDimensionCount();
    }

    /**
     * Searches for the topCount nearest vectors, restricted by tag and sub-scene, and reads only
     * the content column in the order the search returns; a null result, as when the collection is
     * missing, yields an empty list.
     */
    private List<String> findRelevant(VDBClientWrapper vdbClient, double[] doubleVector, String tag, String collectionName, int topCount, String subScene)
    {
        Filter tagFilter = new EqualFilter(COLUMN_NAME_TAG, tag);
        Filter subSceneFilter = new EqualFilter(COLUMN_SUB_SCENE, subScene == null ? " " : subScene);
        Filter filter = Filter.and(tagFilter, subSceneFilter);
        List<String> result = new ArrayList<>();
        CollectionData collectionData = vdbClient.search(collectionName, COLUMN_NAME_VECTOR, doubleVector, topCount, new String[]{COLUMN_NAME_CONTENT}, filter);
        if(collectionData != null)
        {
            for(int i = 0 ; i < collectionData.size();i++)
            {
                String content = collectionData.getString(i, COLUMN_NAME_CONTENT);
                result.add(content);
            }
        }

        return result;
    }

    /**
     * Embeds and inserts one batch at a time: 12 values give index ranges 0-5, 5-10 and 10-12. The
     * order follows the set's iteration order. An exception in a later batch stops the loop after
     * the earlier batches have already been inserted.
     */
    private void batchEmbeddingAndInsert(AICCEmbeddingHelper embeddingHelper, Set<String> values, String tag, String subScene, CollectionMeta collectionMeta, VDBClientWrapper vdbClient, AIUnitParam aiUnitParam)
    {
        List<String> valueList = new ArrayList<>(values);
        int batchSize = 5;
        int totalSize = valueList.size();
        for (int i = 0; i < totalSize ; i += batchSize) {
            int end = Math.min(i + batchSize, totalSize);
            // 获取子列表，相当于获取当前页的数据
            List<String> batch = valueList.subList(i, end);

            // 处理当前批次的数据
            List<EmbeddingVector> vectors = embeddingHelper.batchEmbed(batch, aiUnitParam);
            // 插入向量数据库
            insertVector(tag, subScene, collectionMeta, vdbClient, vectors);
        }
    }


    /**
     * Embeds the query with the QING_EMBN scene; any Throwable is logged and null is returned.
     */
    private EmbeddingVector embedQueryText(String queryText)
    {
        AICCEmbeddingHelper embeddingHelper = new AICCEmbeddingHelper();
        try
        {
            // A fresh session id is fetched on every call, even when a cached one is used in the
            // end.
            String sceneSessionId = getCBBSessionId();
            AIUnitParam.SCENE scene = AIUnitParam.SCENE.QING_EMBN;
            AIUnitParam aiUnitParam = new AIUnitParam(scene, sceneSessionId);

            RequestContext rc = RequestContext.get();
            String userId = rc.getUserId();
            String accountId = rc.getAccountId();

            // The cache key is accountId_userId, so each user in each account has a separate
            // session and use count.
            StringBuilder sb = new StringBuilder(accountId);
            sb.append("_").append(userId);
            String key = sb.toString();

            String sessionCacheKey = QUERY_EMBEDDING_SCENE_SESSIONID_CACHE_PREFIX + key;
            String countCacheKey = QUERY_EMBEDDING_SCENE_COUNT_CACHE_PREFIX + key;

            // 复用缓存的会话，直到使用次数超过场景上限
            String cacheSessionId = SessionUtil.getGlobalSessionImpl().get(sessionCacheKey);
            String cacheCount = SessionUtil.getGlobalSessionImpl().get(countCacheKey);

            // A new session is stored when none is cached or when the use count exceeds the scene
            // limit. With a limit of 3, cached counts 0 to 3 are reused and incremented, and at 4
            // a new session replaces the old one with a count of 0, so one session serves five
            // calls. If the count entry lapses after its hour while a session is still cached,
            // counting restarts at 1.
            if (StringUtils.isEmpty(cacheSessionId) || (StringUtils.isNotEmpty(cacheCount) && Integer.parseInt(cacheCount) > scene.getMaxTime()))
            {
                SessionUtil.getGlobalSessionImpl().set(sessionCacheKey, sceneSessionId, scene.getTimeoutMinute(),TimeUnit.MINUTES);
                SessionUtil.getGlobalSessionImpl().set(countCacheKey, "0", 1, TimeUnit.HOURS);
            } else
            {
                aiUnitParam.setSceneSessionId(cacheSessionId);
                int count = StringUtils.isNotEmpty(cacheCount) ? Integer.parseInt(cacheCount) : 0;
                SessionUtil.getGlobalSessionImpl().set(countCacheKey, String.valueOf(count + 1), 1, TimeUnit.HOURS);
            }

            return embeddingHelper.embed(queryText, aiUnitParam);
        }
        catch (Throwable e)
        {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * Creates a new SeedService on each call and returns its session id.
     */
    public static String getCBBSessionId() {
        SeedService seedService = new SeedService();
        return seedService.getSessionId();
    }

}
