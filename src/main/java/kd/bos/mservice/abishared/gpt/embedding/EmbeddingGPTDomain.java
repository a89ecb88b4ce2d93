/*
 * Links workbench features to the embedding service. It queues background tasks that embed
 * workbench metadata and dimension member values, and it searches the embedded data to recommend
 * cards and to find field values that match a question. Every public operation except
 * embeddingAvailable first checks EmbeddingHelper.embeddingAvailable and returns null or false
 * when it is off. Indexing is asynchronous: the embedding methods return true once tasks are
 * submitted to the long-running task pool, not when indexing finishes. The constructor's
 * transaction manager, executor and user context are handed to every task.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.ThreadPoolManage;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;
import kd.bos.mservice.abishared.gpt.embedding.model.CardInfo;
import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDescHelper;
import kd.bos.mservice.abishared.gpt.embedding.task.DimMemberEmbeddingTask;
import kd.bos.mservice.abishared.gpt.embedding.task.MetaEmbeddingTask;
import kd.bos.mservice.abishared.gpt.model.RecommendItem;

public class EmbeddingGPTDomain {

    private ITransactionManagement tx;

    private IDBExecutor dbExecutor;

    private UserContext userContext;

    public EmbeddingGPTDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
        this.tx = tx;
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    public boolean embeddingAvailable() {
        return EmbeddingHelper.embeddingAvailable();
    }

    public List<RecommendItem> generateMatchedCardInfo(String questionText, String workbenchId, ReferenceMap currentRef) throws AbstractException, SQLException {
        if (!embeddingAvailable()) {
            // Null when the service is off, versus an empty list when it is on but nothing
            // matches.
            return null;
        }
        // The workbench id itself is the tag for metadata embeddings, and only the single best
        // match is requested.
        String tag = workbenchId;
        List<String> result = EmbeddingHelper.findRelevant(tag, questionText, 1,
                EmbeddingScene.WORKBENCH_META,null);
        return collectRecommendItem(result);
    }

    public boolean embedding(String workbenchId) throws SQLException, AbstractException {
        if(!embeddingAvailable()){
            return false;
        }
        MetaEmbeddingTask metaEmbeddingTask = new MetaEmbeddingTask(tx, dbExecutor, userContext);
        metaEmbeddingTask.setWorkbenchId(workbenchId);
        ThreadPoolManage.submit(ThreadPoolManage.ABIThreadPoolName.ABI_LONG_TIME_TASK_HANDLER, metaEmbeddingTask);
        return true;
    }

    public boolean embeddingFieldValue(String workbenchId, String tag, ReferenceMap referenceMap) throws SQLException, AbstractException {
        if(!embeddingAvailable()){
            return false;
        }
        // The member values and the workbench metadata are re-embedded by two separate tasks in
        // the same pool.
        DimMemberEmbeddingTask dimMemberEmbeddingTask = new DimMemberEmbeddingTask(tx, dbExecutor, userContext);
        dimMemberEmbeddingTask.setTag(tag);
        dimMemberEmbeddingTask.setWorkbenchId(workbenchId);
        dimMemberEmbeddingTask.setReferenceMap(referenceMap);
        ThreadPoolManage.submit(ThreadPoolManage.ABIThreadPoolName.ABI_LONG_TIME_TASK_HANDLER, dimMemberEmbeddingTask);

        MetaEmbeddingTask metaEmbeddingTask = new MetaEmbeddingTask(tx, dbExecutor, userContext);
        metaEmbeddingTask.setWorkbenchId(workbenchId);
        ThreadPoolManage.submit(ThreadPoolManage.ABIThreadPoolName.ABI_LONG_TIME_TASK_HANDLER, metaEmbeddingTask);
        return true;
    }

    /**
     * Each search result is unwrapped with EmbeddingDescHelper, and only its first unwrapped part
     * is read, as a JSON array of CardInfo. Every card in that array becomes one RecommendItem.
     * Results that unwrap to nothing are skipped, and a null or empty result list gives an empty
     * list.
     */
    private List<RecommendItem> collectRecommendItem(List<String> resultList) {
        List<RecommendItem> recommendItems = new ArrayList<>();
        if(CollectionUtils.isEmpty(resultList)) {
            return recommendItems;
        }
        for(String result : resultList) {
            List<String> jsonCardInfos = EmbeddingDescHelper.unwrap(result);
            if(CollectionUtils.isEmpty(jsonCardInfos)) {
                continue;
            }
            String jsonCardInfo = jsonCardInfos.get(0);
            List<CardInfo> cardInfos = JsonUtil.decodeFromStringToList(jsonCardInfo, CardInfo.class);
            for (CardInfo cardInfo : cardInfos) {
                RecommendItem recommendItem = new RecommendItem();
                recommendItem.setCardType(cardInfo.getCardType());
                recommendItem.setCardName(cardInfo.getCardName());
                recommendItem.setCardId(cardInfo.getCardId());
                recommendItems.add(recommendItem);
            }
        }
        return recommendItems;
    }

    public StatisticsInfo generateStatisticsInfo(String workbenchId, String questionText, ReferenceMap referenceMap, List<WorkbenchDataSource> dataSources) throws AbstractException, SQLException {
        if (!embeddingAvailable()) {
            return null;
        }
        Map<String, Set<Object>> distinctValueMap = new HashMap<>();
        for (WorkbenchDataSource source : dataSources) {
            List<SourceTable> sourceTables = source.getTables();
            for (SourceTable sourceTable : sourceTables) {
                List<Field> fields = sourceTable.getFields();
                for (Field field : fields) {
                    // One search per field, with a tag built from the workbench, data source,
                    // table, current user and field names, so the user id is part of what is
                    // searched.
                    String tag = EmbeddingDescHelper.generateDimMemberTag(workbenchId, source.getId(), sourceTable.getName(), userContext.getUserId(), field.getName());
                    // Up to three closest member values are kept per field.
                    List<String> result = EmbeddingHelper.findRelevant(tag, questionText, 3,
                            EmbeddingScene.WORKBENCH_DIMENSION_MEMBER, null);
                    if (CollectionUtils.isNotEmpty(result)) {
                        // Keyed as table.field, e.g. orders.region; fields with no match get no
                        // entry.
                        distinctValueMap.put(sourceTable.getName()+ "." + field.getName(), new HashSet<>(result));
                    }
                }
            }
        }
        // Only the distinct-value map is filled; the second map is passed empty.
        return new StatisticsInfo(distinctValueMap, new HashMap<>(5));
    }
}
