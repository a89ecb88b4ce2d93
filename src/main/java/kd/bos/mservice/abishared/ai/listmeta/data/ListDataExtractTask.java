/*
 * Samples string values of a list page's embedding fields and stores them as vectors for semantic
 * search. run restores the captured user context and groups the embedding fields by entity. For
 * each entity it then queries rows under a preset user id and feeds short, non-empty string values
 * into one shared SampleData until every field has enough. Fields whose tag already has vectors
 * are skipped before querying, and the same tag check guards the final embedding step. The
 * field-name mapping must be loaded before fields are matched, and the real user id is put back
 * before anything is embedded.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.data.util.CommonEntityHelper;
import kd.bos.mservice.abi.dpp.model.EntityModel;
import kd.bos.mservice.abishared.ai.listmeta.model.EntityInfo;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;

/**
 * 采集列表字段的样本数据，并对其进行向量化
 */
public class ListDataExtractTask implements Runnable {

    /**
     * Context captured from the submitting thread. run installs it on the worker thread and swaps
     * its user id temporarily while querying.
     */
    private UserContext userContext;

    private ListMeta listMeta;

    private String pageId;

    /**
     * Per-task mapping between list and entity field names. Until run calls init, its lookups
     * return names unchanged.
     */
    private ListFieldNameHelper listFieldNameHelper = new ListFieldNameHelper();

    public ListDataExtractTask(UserContext userContext, ListMeta listMeta, String pageId) {
        this.userContext = userContext;
        this.listMeta = listMeta;
        this.pageId = pageId;
    }

    @Override
    public void run() {
        // The task runs on its own thread, so the context must be restored and made current before
        // any metadata or data access.
        userContext.restore();
        UserContext.setCurrent(userContext);
        Map<EntityInfo, List<ListField>> listFieldMap = getEntityFieldMap();
        // There is nothing to sample when the page has no embedding fields or none of them matches
        // a listed entity.
        if (listFieldMap == null || listFieldMap.isEmpty()) {
            return;
        }
        SampleData sampleData = new SampleData(listFieldMap);
        // Must run before getEntityFields, which translates list field names into entity field
        // names through this mapping.
        listFieldNameHelper.init(pageId);
        Set<Entry<EntityInfo, List<ListField>>> entrySet = listFieldMap.entrySet();
        Iterator<Entry<EntityInfo, List<ListField>>> iterator = entrySet.iterator();

        // Swapped only after the field map is built and restored in finally, so only the
        // per-entity lookups and queries in the loop run under the preset id. The returned id is
        // the real user's.
        String currentUserId = switchUserIdToAvoidPermissionCheck();
        int utf8ByteLengthLimit = getUTF8ByteLengthLimit();
        try {

            while (iterator.hasNext()) {
                // This inner catch isolates each entity: a failure in metadata lookup or field
                // selection is logged, and the loop moves on to the next entity.
                try {
                    Entry<EntityInfo, List<ListField>> entry = iterator.next();
                    EntityInfo entityInfo = entry.getKey();
                    List<ListField> listFields = entry.getValue();
                    EntityModel entityModel = getEntityModel(entityInfo);
                    // An entity whose form has no config or no app id cannot be addressed, so it
                    // is skipped.
                    if (entityModel == null) {
                        continue;
                    }
                    MainEntityType entityType = getEntityType(entityModel);
                    List<EntityField> entityFields = getEntityFields(entityModel, listFields, entityType);
                    // Empty when the entity has no matching fields or when every matching field
                    // already has stored vectors for its tag.
                    if (CollectionUtils.isEmpty(entityFields)) {
                        continue;
                    }

                    // Queries rows of the entity with no filter and a limit of -1.
                    // try-with-resources closes the DataSet even when reading stops early.
                    try (DataSet dataSet = CommonEntityHelper.queryEntity(entityModel, entityFields, null, -1, entityType)) {
                        RowMeta rowMeta = dataSet.getRowMeta();
                        // isEnough checks every field of every entity. This entity's rows are
                        // therefore read to the end unless all fields, including other entities'
                        // fields, are already full.
                        while (dataSet.hasNext() && !sampleData.isEnough()) {
                            Row row = dataSet.next();

                            // 获取单条数据时，逐个拿到列表上的字段，塞进sampleData里
                            for (EntityField entityField : entityFields) {
                                Field field = rowMeta.getField(entityField.getFieldName(), false);
                                // Only string columns are sampled; missing columns and other data
                                // types are skipped.
                                if (field == null || field.getDataType() != DataType.StringType) {
                                    continue;
                                }
                                String value = row.getString(field.getName());
                                if (StringUtils.isEmpty(value)) {
                                    continue;
                                }

                                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                                // With the default limit of 48, a value of 16 three-byte UTF-8
                                // characters (48 bytes) is kept. A value of 17 such characters (51
                                // bytes) is dropped.
                                if (bytes.length > utf8ByteLengthLimit) {
                                    // 长度超出限额的值不参与采样
                                    continue;
                                }

                                // Values are keyed by list field name because SampleData built its
                                // sets from ListField names. A name that maps to no set is ignored
                                // by addFieldValue.
                                String listFieldName = listFieldNameHelper.getListFieldName(field.getName());
                                sampleData.addFieldValue(listFieldName, value);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        } catch (Throwable e) {
            // Catches anything the per-entity handler lets through, such as Errors, so values
            // already sampled are still embedded below.
            LogUtil.error(e);
        } finally {
            restoreUserId(currentUserId);
        }
        // Runs after the real user id is restored, so tags and embedding calls use the original
        // user.
        embeddingValues(sampleData.getFieldValues());
    }

    /**
     * Builds the model key as cloudId, appId and entityId joined by EntityModel.SPLIT_CHAR, with
     * the entity itself as the only entry entity. Returns null when the form config or its app id
     * is missing.
     */
    private EntityModel getEntityModel(EntityInfo entityInfo) throws IntegratedRuntimeException {
        String entityId = entityInfo.getEntityId();
        FormConfig formConfig = FormMetadataCache.getFormConfig(entityId);
        StringBuilder sb = new StringBuilder();
        if (formConfig != null) {
            String appId = formConfig.getAppId();
            if (appId != null) {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
                String cloudId = appInfo.getCloudId();
                sb.append(cloudId);
                sb.append(EntityModel.SPLIT_CHAR);
                sb.append(appId);
                sb.append(EntityModel.SPLIT_CHAR);
                sb.append(entityId);
                
                List<String> entryEntityNames = new ArrayList<>();
                entryEntityNames.add(entityId);
                
                return new EntityModel(sb.toString(), entryEntityNames);
            }
        }

        return null;
    }

    /**
     * Keeps each entity field that some list field maps onto through listFieldNameHelper, provided
     * its tag has no stored vectors yet. The result follows the order of the entity's own fields.
     */
    private List<EntityField> getEntityFields(EntityModel entityModel, List<ListField> listFields,
        MainEntityType entityType) {

        List<EntityField> entityFields =
            CommonEntityHelper.queryEntityFields(entityType, entityModel.getAppId(), entityModel.getEntryEntityNames());

        List<EntityField> selectFields = new ArrayList<>(listFields.size());
        // A null or empty field list yields an empty selection, which run treats as nothing to
        // query.
        if (CollectionUtils.isEmpty(entityFields)) {
            return selectFields;
        }

        for (EntityField entityField : entityFields) {
            for (ListField listField : listFields) {
                String listFieldName = listField.getFieldName();
                if (entityField.getFieldName().equals(listFieldNameHelper.getEntityFieldName(listFieldName))) {
                    String entityName = entityField.getEntityName();
                    String tag = EmbeddingTagHelper.generateDimMemberTag(entityName, userContext.getUserId(), listFieldName);
                    // Fields whose vectors already exist are not queried or sampled again.
                    if (!EmbeddingHelper.exist(tag, EmbeddingScene.LIST_FIELD_VALUE, entityName)) {
                        selectFields.add(entityField);
                    }
                }
            }
        }

        return selectFields;
    }

    private MainEntityType getEntityType(EntityModel entityModel) {
        return EntityMetadataCache.getDataEntityType(entityModel.getEntityNumber());
    }

    // 一个entityInfo可能有多个ListField，所以做一个map关系
    private Map<EntityInfo, List<ListField>> getEntityFieldMap() {
        // Groups embedding fields under the EntityInfo whose id equals the field's entity name. A
        // field with no matching EntityInfo is dropped, and a field that matches several
        // EntityInfos is added under each of them.
        Map<EntityInfo, List<ListField>> map = new HashMap<>();

        List<EntityInfo> entityEntries = listMeta.getEntityInfos();
        List<ListField> listFields = listMeta.getEmbeddingFields();
        // With no embedding fields the map stays empty, which makes run return early.
        if (CollectionUtils.isEmpty(listFields)) {
            return map;
        }
        for (ListField listField : listFields) {
            String entityName = listField.getEntityName();
            for (EntityInfo entityInfo : entityEntries) {
                if (entityInfo.getEntityId().equals(entityName)) {
                    if (map.containsKey(entityInfo)) {
                        map.get(entityInfo).add(listField);
                    } else {
                        List<ListField> list = new ArrayList<>();
                        list.add(listField);
                        map.put(entityInfo, list);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Stores each sampled field's values as vectors under one tag per field, with every tag
     * sharing one session id. Fields without values are skipped. A tag is embedded only if it
     * still has no vectors and clearing it succeeds.
     */
    private void embeddingValues(Map<String, Set<String>> fieldValues) {
        List<EntityInfo> entityInfos = listMeta.getEntityInfos();
        // Returns without embedding when the page lists no entities, even if values were sampled.
        if (CollectionUtils.isEmpty(entityInfos)) {
            return;
        }

        Set<Entry<String, Set<String>>> entrySet = fieldValues.entrySet();
        Iterator<Entry<String, Set<String>>> iterator = entrySet.iterator();

        // 这批向量统一使用同一个会话id
        String sceneSessionId = EmbeddingHelper.getCBBSessionId();

        while (iterator.hasNext()) {
            Entry<String, Set<String>> entry = iterator.next();
            String fieldName = entry.getKey();
            Set<String> values = entry.getValue();
            if (CollectionUtils.isEmpty(values)) {
                continue;
            }

            // 以字段所属的实体作为标签所属的实体（与采样前的检查、ListDataGetter的查找一致）
            String entityName = getFieldEntityName(fieldName);
            String tag = EmbeddingTagHelper.generateDimMemberTag(entityName, userContext.getUserId(), fieldName);
            // Checked again at write time. The tag is cleared before new values are written, and a
            // failed clear skips the field.
            if (!EmbeddingHelper.exist(tag, EmbeddingScene.LIST_FIELD_VALUE, entityName)) {
                if (EmbeddingHelper.clear(tag, EmbeddingScene.LIST_FIELD_VALUE, entityName)) {
                    // Stored vectors expire after EmbeddingHelper.ttlIntervalMillis.
                    EmbeddingHelper.embedding(tag, values, EmbeddingScene.LIST_FIELD_VALUE, entityName,
                            EmbeddingHelper.ttlIntervalMillis, sceneSessionId);
                }
            }
        }
    }

    /**
     * Returns the entity name of the first embedding field with this name, or null if none
     * matches. run only passes names taken from those same fields.
     */
    private String getFieldEntityName(String fieldName) {
        for (ListField listField : listMeta.getEmbeddingFields()) {
            if (listField.getFieldName().equals(fieldName)) {
                return listField.getEntityName();
            }
        }
        return null;
    }

    /**
     * 绕过列表数据查询时的值权限过滤（在拿数据的那一刻把用户调包，之后调完又是真正的用户）
     *
     * @return 原来的用户id
     */
    private String switchUserIdToAvoidPermissionCheck() {
        String currentUserId = userContext.getUserId();
        // Callers must pair this with restoreUserId in a finally block, as run does; otherwise the
        // shared context keeps the preset id.
        userContext.setUserId(IntegratedHelper.getPresetUserId());
        return currentUserId;
    }

    private void restoreUserId(String currentUserId) {
        userContext.setUserId(currentUserId);
    }

    private static int getUTF8ByteLengthLimit() {
        // Tenant-level maximum UTF-8 byte length of a sampled value, defaulting to 48. It is read
        // once per run.
        return SystemPropertyUtil.getTenantInt("abi.embedding.sample.value.length", 48);
    }
}
