/*
 * Implements the entity-backed macro type: a macro that stores an entity path and a list of
 * selected property names, saved through EntityMacroDao and resolved against entity metadata from
 * EntityServiceHelper. Loading and list building convert stored rows to EntityMacro, then
 * fillEntityMacro runs checkMacro to set a status, the missing properties and the display aliases.
 * They share per-call caches for entity types, field maps and unreadable-field sets, so a repeated
 * entity path is looked up once. Execution and preview both check entity permission, confirm the
 * entity exists, query only the fields the user may read, and rebuild rows in selected-field order
 * with nulls for unreadable columns. The *WithoutTx methods write through the dao without
 * committing, and the export methods turn a macro into ExportEntityMacro for packages and
 * resources.
 */
package kd.bos.mservice.abi.macro.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.exception.entity.EntityPermissionServiceException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.dbmanage.exception.DBManageException;
import com.kingdee.abi.imexport.model.resource.ExportEntityMacro;
import com.kingdee.abi.imexport.model.resource.ExportEntityProperty;
import com.kingdee.abi.imexport.model.resource.ExportMacro;
import com.kingdee.abi.imexport.model.resource.Resources;
import com.kingdee.abi.macro.domain.AbstractMacroDomain;
import com.kingdee.abi.macro.exception.MacroException;
import com.kingdee.abi.macro.exception.MacroExecuteException;
import com.kingdee.abi.macro.model.MacroStatus;
import com.kingdee.abi.macro.model.PackageMeta;
import com.kingdee.abi.macro.model.po.EntityMacroPO;
import com.kingdee.abi.macro.model.vo.EntityMacro;
import com.kingdee.abi.macro.model.vo.EntityProperty;
import com.kingdee.abi.macro.model.vo.Macro;
import com.kingdee.abi.macro.model.vo.MacroCheckResult;
import com.kingdee.abi.macro.model.vo.MacroValue;
import com.kingdee.abi.macro.model.vo.PreviewData;
import com.kingdee.abi.macro.oplog.MacroOpLogEnum;
import com.kingdee.abi.oplog.model.OpLogActionType;
import com.kingdee.abi.oplog.model.OpLogBO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.OpLogUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.mservice.abi.data.model.EntityRowMetaData;
import kd.bos.mservice.abi.macro.dao.EntityMacroDao;
import kd.bos.mservice.abi.macro.model.ERPCloudEntityAssociate;
import kd.bos.mservice.abi.macro.model.EntityQueryDataModel;

public class EntityMacroDomain extends AbstractMacroDomain {

    /**
     * Null until getEntityMacroDao first runs, so it is always read through that getter rather
     * than directly.
     */
    private EntityMacroDao entityMacroDao;

    public EntityMacroDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
        super(dbExecutor, tx, userContext);
    }

    /**
     * Lazily builds the dao over the dbExecutor inherited from the superclass, so every dao call
     * in this class goes to that executor.
     */
    private EntityMacroDao getEntityMacroDao() {
        if (entityMacroDao == null) {
            entityMacroDao = new EntityMacroDao(dbExecutor);
        }
        return entityMacroDao;
    }

    /**
     * Returns null when no row matches macroId. Otherwise it resolves the creator and modifier
     * names, then runs fillEntityMacro, so the returned macro carries a status and aliases
     * computed at load time; executeMacro and getPreviewDataByID both rely on this. Integrated
     * exceptions pass through and anything else becomes MacroException.
     */
    @Override
    public Macro loadMacro(String macroId) throws AbstractIntegratedException, MacroException {
        try {
            EntityMacroPO entityMacroPO = getEntityMacroDao().loadEntityMacroByMacroId(macroId);
            if (entityMacroPO == null) {
                return null;
            }
            EntityMacro entityMacro = entityMacroPO.toEntityMacro();

            // 获取创建人和修改人姓名
            Set<String> userIds = new HashSet<>(2);
            // A set, so a macro whose creator and modifier are the same user asks for one name;
            // both lookups below then read the same map entry.
            userIds.add(entityMacro.getCreatorId());
            userIds.add(entityMacro.getModifierId());
            Map<String, String> userNames = IntegratedHelper.getUserNamesByUserIds(new ArrayList<>(userIds));
            entityMacro.setCreatorName(userNames.get(entityMacro.getCreatorId()));
            entityMacro.setModifierName(userNames.get(entityMacro.getModifierId()));

            // 获取实体状态
            Map<String, MainEntityType> dataEntityTypeCache = new HashMap<String, MainEntityType>(16);
            // These caches live only for this call, whereas buildMacroInfo and the batch
            // checkMacro share theirs across many macros.
            Map<String, Map<String, EntityRowMetaData>> entityFieldCache = new HashMap<String, Map<String, EntityRowMetaData>>(16);
            Map<String, Set<String>> canNotReadFieldCache = new HashMap<String, Set<String>>(16);
            // Entity numbers in this set are forced to ENTITY_NOT_EXIST in fillEntityMacro,
            // whatever checkMacro finds.
            Set<String> notQingAnalysisEntities = EntityServiceHelper.getIsNotQingAnalysis();
            fillEntityMacro(entityMacro, entityMacroPO, dataEntityTypeCache, entityFieldCache, canNotReadFieldCache, notQingAnalysisEntities);
            return entityMacro;
        } catch (AbstractIntegratedException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroException(e);
        }
    }

    @Override
    public boolean checkMacroPermissionByUid(String macroUid) throws MacroException {
        return true;
    }

    @Override
    public Macro checkPermissionBeforeEdit(Macro macro) throws MacroException, AbstractIntegratedException {
        return macro;
    }

    /**
     * Overwrites the path, selected names and entity identity on macroFromUI with the stored row's
     * values, so any edits to those fields on macroFromUI are replaced. checkMacro must run before
     * the alias loop, because it is what fills entityFieldCache for this path. When it returns
     * early (entity missing, or no selected names) and no earlier macro filled the cache,
     * selectedProperties is left unset.
     */
    public void fillEntityMacro(EntityMacro macroFromUI, EntityMacroPO entityMacroPO, Map<String, MainEntityType> dataEntityTypeCache, Map<String, Map<String, EntityRowMetaData>> entityFieldCache, Map<String, Set<String>> canNotReadFieldCache, Set<String> notQingAnalysisEntities) {
        EntityMacro entityMacro = entityMacroPO.toEntityMacro();
        // The associate supplies the '/'-joined full name, master app id and entity number copied
        // below, and gives checkMacro the app id and number.
        ERPCloudEntityAssociate entityAssociate = EntityServiceHelper.getEntityAssociate(entityMacro.getEntityPath());
        String[] selectedPropertyNames = entityMacro.getSelectedPropertyNames();
        macroFromUI.setSelectedPropertyNames(selectedPropertyNames);
        macroFromUI.setEntityPath(entityMacro.getEntityPath());
        macroFromUI.setEntityFullName(entityAssociate.getEntityFullName('/'));
        macroFromUI.setMasterAppId(entityAssociate.getMasterAppId());
        macroFromUI.setEntityNumber(entityAssociate.getEntityNumber());

        // 校验宏状态
        MacroCheckResult checkResult = checkMacro(macroFromUI, dataEntityTypeCache, entityFieldCache, entityAssociate, canNotReadFieldCache);

        // 设置绑定实体状态
        if (notQingAnalysisEntities.contains(entityAssociate.getEntityNumber())) {
            // Applied after checkMacro, so it overrides any status set there, including
            // PROPERTY_ABNORMAL; the notExist names from the check are still copied below.
            checkResult.setMacroStatus(MacroStatus.ENTITY_NOT_EXIST);
        }
        List<String> notExistPropertyNames = checkResult.getNotExistPropertyNames();
        macroFromUI.setMacroStatus(checkResult.getMacroStatus());
        macroFromUI.setNotExistPropertyNames(notExistPropertyNames);


        // The key here is the associate's path, while checkMacro caches under the macro's path;
        // the two must stay equal for aliases to be found.
        Map<String, EntityRowMetaData> entityRowMetaDataMap = entityFieldCache.get(entityAssociate.getEntityPath());
        if (entityRowMetaDataMap != null) {
            // Sized to the whole field map as an upper bound; the list itself follows
            // selectedPropertyNames order.
            List<EntityProperty> properties = new ArrayList<EntityProperty>(entityRowMetaDataMap.size());

            for (String propertyName : selectedPropertyNames) {
                EntityRowMetaData entityRowMetaData = entityRowMetaDataMap.get(propertyName);
                // A selected name is kept only if it resolves to field metadata and was not
                // reported missing. Example: selected [a, b] with only a in the map gives one
                // property, named by a's full field name and aliased by its display name.
                if (entityRowMetaData != null && (CollectionUtils.isEmpty(notExistPropertyNames) || !notExistPropertyNames.contains(propertyName))) {
                    EntityProperty property = new EntityProperty();
                    property.setName(entityRowMetaData.getFullFieldName());
                    property.setAlias(entityRowMetaData.getDisplayName());
                    properties.add(property);
                }
            }
            macroFromUI.setSelectedProperties(properties);
        }
    }

    /**
     * Returns null, not an empty list, for null or empty input. Fills the given macros in place,
     * so each element must be an EntityMacro and the returned list holds the same objects.
     */
    @Override
    public List<Macro> buildMacroInfo(List<Macro> macros) throws AbstractIntegratedException, SQLException, MacroException {
        try {
            if (CollectionUtils.isEmpty(macros)) {
                return null;
            }
            List<Macro> entityMacros = new ArrayList<>(macros.size());
            //建立缓存Map，减少查库次数
            Map<String, Set<String>> canNotReadFieldCache = new HashMap<String, Set<String>>(16);
            Map<String, MainEntityType> dataEntityTypeCache = new HashMap<String, MainEntityType>(16);
            Map<String, Map<String, EntityRowMetaData>> entityFieldCache = new HashMap<String, Map<String, EntityRowMetaData>>(16);

            List<String> macroIds = new ArrayList<>(macros.size());
            for (Macro macro : macros) {
                macroIds.add(macro.getFid());
            }
            //查库转换为Map结构备用
            List<EntityMacroPO> entityMacroPOS = getEntityMacroDao().loadEntityMacros(macroIds);
            HashMap<String, EntityMacroPO> entityMacroPOMap = new HashMap<>(entityMacroPOS.size());
            for (EntityMacroPO entityMacroPO : entityMacroPOS) {
                entityMacroPOMap.put(entityMacroPO.getFid(), entityMacroPO);
            }
            Set<String> notQingAnalysisEntities = EntityServiceHelper.getIsNotQingAnalysis();
            for (Macro macroItem : macros) {
                // A macro whose id has no stored row gets null here; fillEntityMacro then throws,
                // and the caller receives MacroException.
                EntityMacroPO entityMacroPO = entityMacroPOMap.get(macroItem.getFid());
                EntityMacro entityMacro = (EntityMacro) macroItem;
                // Because the caches are shared, ten macros on the same entity path fetch its
                // type, fields and unreadable-field set once.
                fillEntityMacro(entityMacro, entityMacroPO, dataEntityTypeCache, entityFieldCache, canNotReadFieldCache, notQingAnalysisEntities);
                entityMacros.add(entityMacro);
            }
            return entityMacros;
        } catch (AbstractIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroException(e);
        }
    }


    /**
     * Converts the macro to its stored form and saves it; nothing here commits or rolls back, so
     * the surrounding transaction belongs to the caller.
     */
    @Override
    protected Macro saveWithoutTx(Macro macro, boolean checkExecutable) throws AbstractIntegratedException, SQLException, MacroException {
        EntityMacro entityMacro = (EntityMacro) macro;
        try {
            // 入库实体宏
            getEntityMacroDao().saveEntityMacro(entityMacro.toEntityMacroPO());
            return entityMacro;
        } catch (AbstractIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroException(e);
        }
    }

    /**
     * Updates only when a row exists for oldMacro's fid. Otherwise nothing is written and newMacro
     * is still returned, so the result does not tell the two cases apart. The row written is built
     * from newMacro alone.
     */
    @Override
    protected Macro updateWithoutTx(Macro newMacro, Macro oldMacro) throws AbstractIntegratedException, SQLException, MacroException {
        EntityMacro newEntityMacro = (EntityMacro) newMacro;
        try {
            EntityMacroPO oldEntityMacroPO = getEntityMacroDao().loadEntityMacroByMacroId(oldMacro.getFid());
            if (oldEntityMacroPO != null) {
                // 修改实体库表
                getEntityMacroDao().updateEntityMacro(newEntityMacro.toEntityMacroPO());
            }
            return newEntityMacro;
        } catch (AbstractIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroException(e);
        }
    }

    /**
     * Returns silently when the id has no row; otherwise it deletes by the stored row's fid.
     */
    @Override
    protected void deleteWithoutTx(String macroId) throws AbstractIntegratedException, SQLException, MacroException {
        EntityMacroPO entityMacroPO = getEntityMacroDao().loadEntityMacroByMacroId(macroId);
        if (entityMacroPO == null) {
            return;
        }
        // 删除实体宏
        getEntityMacroDao().deleteEntityMacro(entityMacroPO.getFid());
    }

    /**
     * Macros are deleted before connections, and both deletes must succeed before any log entry is
     * written, because the logging loop runs only after the try block completes without throwing.
     */
    @Override
    protected void deleteWithoutTx(List<String> macroIds, String appID) throws AbstractIntegratedException, SQLException, MacroException {
        List<String> dbConnsToDel = new ArrayList<>(10);
        List<String> macroNames = new ArrayList<>(macroIds.size());
        try {
            // 删除宏
            getEntityMacroDao().deleteEntityMacrosByMacroIds(macroIds);
            // 删除数据库连接
            getDBConnectionDomain().deleteDBConnectionsWithoutTx(dbConnsToDel, appID);
        } catch (AbstractIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroException(e);
        }

        // 记录操作日志
        List<String> params = new ArrayList<String>(1);
        // Writes one DELETE entry per macro name, reusing a single parameter list that is cleared
        // before each entry.
        for (int i = 0; i < macroNames.size(); i++) {
            params.clear();
            params.add(macroNames.get(i));
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, MacroOpLogEnum.DeleteMacro.getOpDesc(), params));
        }
    }

    /**
     * Projects the executed macro onto fieldNames, matched against the display-name columns that
     * executeMacro builds, in fieldNames order. Unknown names are dropped and the no-permission
     * indexes are renumbered to the new positions. Null or empty fieldNames returns the executed
     * value unchanged, which is null for a missing macro; otherwise a missing macro yields an
     * empty result.
     */
    @Override
    public MacroValue getMacroExecuteResult(String macroId, List<String> fieldNames, int limitRows) throws MacroException {

        try {
            // 执行宏，取得宏值
            MacroValue macroValue = executeMacro(macroId, limitRows);
            if (CollectionUtils.isEmpty(fieldNames)) {
                return macroValue;
            }

            // 去掉fieldNames以外的字段数据
            int fieldCount = fieldNames.size();
            List<String> columnNames = new ArrayList<String>(fieldCount);
            List<List<Object>> columnValues = new ArrayList<List<Object>>(fieldCount);
            List<Integer> noPermissionFieldIndex = new ArrayList<Integer>(fieldCount);
            if (macroValue != null && CollectionUtils.isNotEmpty(macroValue.getColumnNames())) {
                List<String> macroColumnNames = macroValue.getColumnNames();
                List<List<Object>> macroColumnValues = macroValue.getColumnValues();
                List<Integer> noPermFieldIndexes = macroValue.getNoPermFieldIndex();
                // Position in the projected result, advanced only on a match. Example: columns [A,
                // B, C] with B unreadable (index 1) and fieldNames [C, X, B]: C lands at 0, X is
                // skipped, and B lands at 1, so 1 is recorded as no-permission.
                int fieldIndex = 0;
                for (int i = 0; i < fieldCount; i++) {
                    String fieldName = fieldNames.get(i);
                    // indexOf picks the first column with that display name, so a name repeated in
                    // fieldNames, or shared by two columns, always resolves to the first match.
                    int index = macroColumnNames.indexOf(fieldName);
                    if (index >= 0) {
                        columnNames.add(fieldName);
                        columnValues.add(macroColumnValues.get(index));
                        if (noPermFieldIndexes.contains(index)) {
                            noPermissionFieldIndex.add(fieldIndex);
                        }
                        ++fieldIndex;
                    }
                }
            }
            MacroValue result = new MacroValue();
            result.setColumnNames(columnNames);
            result.setColumnValues(columnValues);
            result.setNoPermFieldIndex(noPermissionFieldIndex);
            return result;
        } catch (MacroExecuteException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }

    /**
     * Keeps only the first column of the executed macro; its no-permission flag stays at index 0
     * when that column was unreadable. A missing macro, or one with no columns, gives an empty
     * result rather than null.
     */
    @Override
    public MacroValue getMacroFirstFieldValue(String macroId, int limitRows) throws MacroException {
        try {
            // 执行宏，取得宏值
            MacroValue macroValue = executeMacro(macroId, limitRows);
            List<String> columnNames = new ArrayList<String>(1);
            List<List<Object>> columnValues = new ArrayList<List<Object>>(1);
            List<Integer> noPermFieldIndexes = new ArrayList<Integer>(1);

            // 取出第一个字段的数据
            if (macroValue != null && CollectionUtils.isNotEmpty(macroValue.getColumnNames())) {
                columnNames.add(macroValue.getColumnNames().get(0));
                columnValues.add(macroValue.getColumnValues().get(0));
                if (macroValue.getNoPermFieldIndex().contains(0)) {
                    noPermFieldIndexes.add(0);
                }
            }

            MacroValue result = new MacroValue();
            result.setColumnNames(columnNames);
            result.setColumnValues(columnValues);
            result.setNoPermFieldIndex(noPermFieldIndexes);
            return result;
        } catch (MacroExecuteException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }

    /**
     * 执行宏，返回宏值
     *
     * @param macroId   标识宏id的字符串
     * @param queryRows 执行宏查询后能返回的最大行数
     * @return 宏值
     */
    private MacroValue executeMacro(String macroId, int queryRows) throws MacroExecuteException {
        try {
            // 取得实体宏
            EntityMacro entityMacro = (EntityMacro) loadMacro(macroId);
            // loadMacro has already run the full status check, but its status is not consulted
            // here; existence is checked again below and fails by throwing.
            if (entityMacro == null) {
                return null;
            }

            // 取得EntityAssociate
            ERPCloudEntityAssociate entityAssociate = EntityServiceHelper.getEntityAssociate(entityMacro.getEntityPath());
            // The entity number drives metadata and queries; the app id scopes the entity
            // permission and field-permission lookups.
            String entityNumber = entityAssociate.getEntityNumber();
            String appId = entityAssociate.getAppId();

            // 权限判断
            checkEntityPermission(appId, entityAssociate, entityNumber);

            // 判断关联实体是否存在
            MainEntityType dataEntityType = EntityServiceHelper.getMainEntityType(entityNumber);
            // Unlike checkMacro, which only marks ENTITY_NOT_EXIST, execution rejects a missing or
            // DB-ignored entity by throwing.
            if (dataEntityType == null || dataEntityType.isDbIgnore()) {
                throw new MacroExecuteException(1200014);
            }

            // 取得所有选中字段
            List<String> selectedPropertyNames = Arrays.asList(entityMacro.getSelectedPropertyNames());
            // Selected fields keep the order getSelectedFields returns them in, and that order
            // fixes column positions for the whole result.
            List<EntityRowMetaData> selectedFields = EntityServiceHelper.getSelectedFields(entityNumber, selectedPropertyNames);

            // 取得在API中没有查看权限的字段
            Long userId = Long.valueOf(userContext.getUserId());
            Set<String> canNotReadFieldNames = EntityServiceHelper.getCanNotReadFieldNames(userId, appId, entityNumber);

            // A null field list gives zero columns, so the result has no columns and no query is
            // run.
            int fieldCount = selectedFields != null ? selectedFields.size() : 0;
            int noPermissionFieldCount = canNotReadFieldNames != null ? canNotReadFieldNames.size() : 0;
            List<EntityRowMetaData> returnFields = new ArrayList<EntityRowMetaData>(fieldCount);
            List<EntityRowMetaData> queryFields = new ArrayList<EntityRowMetaData>(fieldCount);
            // Maps a field's full name to its slot in each queried row, which differs from its
            // column position once unreadable fields are skipped. If a full name repeats, both
            // columns read the later slot.
            HashMap<String, Integer> queryFieldIndexMap = new HashMap<String, Integer>(fieldCount);
            List<Integer> noPermissionFieldIndex = new ArrayList<Integer>(noPermissionFieldCount);

            List<String> columnNames = new ArrayList<String>(fieldCount);
            List<List<Object>> columnValues = new ArrayList<List<Object>>(fieldCount);

            int queryFieldIndex = 0;
            int returnFieldIndex = 0;
            for (int i = 0; i < fieldCount; i++) {
                EntityRowMetaData entityRowMetaData = selectedFields.get(i);
                String displayName = entityRowMetaData.getDisplayName();
                returnFields.add(entityRowMetaData);
                columnNames.add(displayName);
                columnValues.add(new ArrayList<Object>(10));

                // 在API中没有查看权限
                if (canNotReadFieldNames.contains(entityRowMetaData.getSrcFieldPropName())) {
                    // An unreadable field still gets a column and a name, but it is left out of
                    // the query and filled with null in each row. Permission is matched on the
                    // source property name, not the full field name.
                    noPermissionFieldIndex.add(returnFieldIndex);
                } else {
                    queryFields.add(entityRowMetaData);
                    // queryFields和returnFields相比同样内容下，表中对应的索引位置
                    queryFieldIndexMap.put(entityRowMetaData.getFullFieldName(), queryFieldIndex++);
                }
                ++returnFieldIndex;
            }

            // 查询数据
            if (CollectionUtils.isNotEmpty(queryFields)) {
                // Only readable fields are queried. Example: selected [a, b, c] with b unreadable
                // queries [a, c]; each row r then yields a = r[0], b = null, c = r[1], and
                // noPermFieldIndex is [1]. When every field is unreadable, no query runs and each
                // column stays an empty list.
                EntityQueryDataModel entityData = EntityServiceHelper.queryEntityData(entityNumber, appId, -1, queryRows, queryFields, false, userId);
                for (Object[] rowData : entityData.getRowDatas()) {
                    for (int i = 0; i < returnFields.size(); i++) {
                        Integer index = queryFieldIndexMap.get(returnFields.get(i).getFullFieldName());
                        Object data = index == null ? null : rowData[index];
                        columnValues.get(i).add(data);
                    }
                }
            }

            // 填充返回结果
            MacroValue macroValue = new MacroValue();
            macroValue.setColumnNames(columnNames);
            macroValue.setColumnValues(columnValues);
            macroValue.setNoPermFieldIndex(noPermissionFieldIndex);
            return macroValue;
        } catch (MacroExecuteException e) {
            // MacroExecuteException passes through unchanged, and any other Exception raised
            // inside is wrapped in one.
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }

    /**
     * Works on the macro as given, without loading it or checking its status, so a macro not yet
     * saved can be previewed. Permission, existence and readable-field handling match
     * executeMacro. Rows come from a separate preview query, numbers are turned into strings, and
     * a total row count is reported alongside the rows.
     */
    @Override
    public PreviewData getPreviewData(Macro macro, boolean isEditMacro) throws MacroException, DBManageException, SQLException, AbstractIntegratedException {
        try {
            EntityMacro entityMacro = (EntityMacro) macro;

            // 取得EntityAssociate
            ERPCloudEntityAssociate entityAssociate = EntityServiceHelper.getEntityAssociate(entityMacro.getEntityPath());
            String entityNumber = entityAssociate.getEntityNumber();
            String appId = entityAssociate.getAppId();

            // 权限判断
            checkEntityPermission(appId, entityAssociate, entityNumber);

            // 判断关联实体是否存在
            MainEntityType dataEntityType = EntityServiceHelper.getMainEntityType(entityNumber);
            if (dataEntityType == null || dataEntityType.isDbIgnore()) {
                throw new MacroExecuteException(1200014);
            }

            // 取得所有选中字段
            List<String> selectedPropertyNames = Arrays.asList(entityMacro.getSelectedPropertyNames());
            List<EntityRowMetaData> selectedFields = EntityServiceHelper.getSelectedFields(entityNumber, selectedPropertyNames);

            //判断是否存在查看权限
            Long userId = Long.valueOf(userContext.getUserId());
            Set<String> canNotReadFieldNames = EntityServiceHelper.getCanNotReadFieldNames(userId, appId, entityNumber);
            List<EntityRowMetaData> queryFields = new ArrayList<EntityRowMetaData>();
            HashMap<String, Integer> queryFieldIndexMap = new HashMap<String, Integer>();
            ArrayList<Integer> noPermissionFieldIndex = new ArrayList<Integer>();
            List<EntityRowMetaData> returnFields = new ArrayList<EntityRowMetaData>(selectedFields.size());

            int colDataIndex = 0;
            for (int i = 0; i < selectedFields.size(); i++) {
                EntityRowMetaData entityRowMetaData = selectedFields.get(i);
                returnFields.add(entityRowMetaData);
                if (canNotReadFieldNames.contains(entityRowMetaData.getSrcFieldPropName())) {
                    // Here the loop index is the column position directly, since every selected
                    // field gets a column.
                    noPermissionFieldIndex.add(i);
                } else {
                    queryFields.add(entityRowMetaData);
                    // colDataIndex counts only readable fields, so it is this field's slot within
                    // each queried row.
                    queryFieldIndexMap.put(entityRowMetaData.getFullFieldName(), colDataIndex++);
                }
            }

            // 填充返回结果
            PreviewData previewData = new PreviewData();
            for (EntityRowMetaData fieldItem : returnFields) {
                previewData.addField(fieldItem.getDisplayName());
            }

            int rowCount = 0;
            if (CollectionUtils.isNotEmpty(queryFields)) {
                // Passes 100 where executeMacro passes -1, and -1 where executeMacro passes its
                // row limit. rowCount stays 0 when no field is readable, since no query runs then.
                EntityQueryDataModel entityData = EntityServiceHelper.queryEntityData(entityNumber, appId, 100, -1, queryFields, false, userId);
                rowCount = entityData.getTotalRowCount();
                List<Object[]> rowDatas = entityData.getRowDatas();
                // A null or empty row list gives a preview with field headers and no rows.
                int rows = CollectionUtils.isEmpty(rowDatas) ? 0 : rowDatas.size();

                for (int i = 0; i < rows; i++) {
                    Object[] rowData = rowDatas.get(i);
                    PreviewData.Row previewDataRow = previewData.createRow();
                    for (int j = 0; j < returnFields.size(); j++) {
                        PreviewData.Column column = previewDataRow.createColumn();

                        Integer index = queryFieldIndexMap.get(returnFields.get(j).getFullFieldName());
                        Object colData = index == null ? null : rowData[index];
                        // Numbers become strings before being stored in the column; other values,
                        // including null for unreadable fields, are stored as they are.
                        if (colData instanceof Number) {
                            colData = colData.toString();
                        }
                        column.setValue(colData);
                    }
                }
            }
            previewData.setNoPermFieldIndex(noPermissionFieldIndex);
            previewData.setTotalRowCount(rowCount);
            return previewData;
        } catch (MacroExecuteException e) {
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }

    /**
     * Throws instead of returning a flag: EntityPermissionServiceException when the permission
     * lookup itself fails, NoEntityPermissionException when it answers no. Both carry the
     * '/'-joined entity full name. The user id is parsed as a long inside the try, so a
     * non-numeric id is reported as a service failure.
     */
    private void checkEntityPermission(String appId, ERPCloudEntityAssociate entityAssociate, String entityNumber) throws EntityPermissionServiceException, NoEntityPermissionException {
        String entityFullName = entityAssociate.getEntityFullName('/');
        boolean hasPermission;
        try {
            hasPermission = EntityServiceHelper.hasPermission(Long.parseLong(userContext.getUserId()), appId, entityNumber);
        } catch (Exception e) {
            EntityPermissionServiceException ex = new EntityPermissionServiceException(e.getMessage());
            ex.setEntityFullPath(entityFullName);
            throw ex;
        }
        if (!hasPermission) {
            // Builds a localized message under the NoEntityPermission key with built-in default
            // text; $param1 is replaced by the current user's name and $param2 by the entity full
            // name.
            String messageMls = Messages.getMLS(userContext, "NoEntityPermission",
                    "\u7528\u6237\u201c$param1\u201d\u6ca1\u6709\u5b9e\u4f53\uff08$param2\uff09\u7684\u67e5\u770b\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                    Messages.ProjectName.MSERVICE_ABI);
            String noEntityPermissionMessage = messageMls.replace("$param1", userContext.getSystemVarStringValue(SystemVarType.USER_NAME)).replace("$param2", entityFullName);
            NoEntityPermissionException ex = new NoEntityPermissionException(noEntityPermissionMessage);
            ex.setEntityFullPath(entityFullName);
            throw ex;
        }
    }

    /**
     * Loads the saved macro, which also runs its status check, then previews it. An unknown id
     * makes loadMacro return null; the preview then fails, and the caller receives
     * MacroExecuteException.
     */
    @Override
    public PreviewData getPreviewDataByID(String macroId) throws MacroException, AbstractIntegratedException, SQLException, DBManageException {
        Macro macro = loadMacro(macroId);
        return getPreviewData(macro, false);
    }

    /**
     * Each element is parsed by ExportEntityMacro with the given version and converted back to a
     * macro, keeping element order; null or empty input gives a new empty list.
     */
    @Override
    public List<Macro> getMacrosFromXML(List<IXmlElement> macroElements, IXmlElement dbInfosElement, String version) {
        if (CollectionUtils.isEmpty(macroElements)) {
            return new ArrayList<>();
        }
        List<Macro> macros = new ArrayList<>(macroElements.size());
        for (IXmlElement element : macroElements) {
            ExportEntityMacro exportMacro = new ExportEntityMacro();
            exportMacro.fromXml(element, version);
            macros.add(exportMacro.toMacro());
        }
        return macros;
    }

    /**
     * Returns one result per macro, in input order, with caches shared across the batch so a
     * repeated entity path is resolved once. Each element must be an EntityMacro.
     */
    @Override
    public List<MacroCheckResult> checkMacro(List<Macro> macros) {
        if (CollectionUtils.isEmpty(macros)) {
            return new ArrayList<>(1);
        }
        List<MacroCheckResult> macroCheckResultList = new ArrayList<>(macros.size());
        Map<String, MainEntityType> dataEntityTypeCache = new HashMap<>(16);
        Map<String, Map<String, EntityRowMetaData>> entityFieldCache = new HashMap<>(16);
        Map<String, Set<String>> canNotReadFieldCache = new HashMap<>(16);
        for (Macro macroItem : macros) {
            EntityMacro entityMacro = (EntityMacro) macroItem;
            ERPCloudEntityAssociate entityAssociate = EntityServiceHelper.getEntityAssociate(entityMacro.getEntityPath());
            MacroCheckResult macroCheckResult = checkMacro(entityMacro, dataEntityTypeCache, entityFieldCache, entityAssociate, canNotReadFieldCache);
            macroCheckResultList.add(macroCheckResult);
        }
        return macroCheckResultList;
    }

    /**
     * Starts as AVAILABLE and downgrades. A null macro is NOT_EXIST with no id, a missing or
     * DB-ignored entity is ENTITY_NOT_EXIST, and any selected name absent from the entity's fields
     * makes it PROPERTY_ABNORMAL. Unreadable names are recorded but never change the status.
     * Example: selected [x, y], where the entity has only x and y is unreadable, gives
     * PROPERTY_ABNORMAL, notExist [y] and noPerm [y].
     */
    private MacroCheckResult checkMacro(EntityMacro entityMacro, Map<String, MainEntityType> dataEntityTypeCache, Map<String, Map<String, EntityRowMetaData>> entityFieldCache, ERPCloudEntityAssociate entityAssociate, Map<String, Set<String>> canNotReadFieldCache) {
        MacroCheckResult checkResult = new MacroCheckResult();
        if (entityMacro == null) {
            checkResult.setMacroStatus(MacroStatus.NOT_EXIST);
            return checkResult;
        }
        checkResult.setMacroId(entityMacro.getFid());
        checkResult.setMacroStatus(MacroStatus.AVAILABLE);

        //取出实体基础数据
        String entityPath = entityMacro.getEntityPath();
        // Cached by entity path but fetched by entity number, so the cache holds one type per
        // path.
        MainEntityType dataEntityType = getDataEntityTypeFromCache(dataEntityTypeCache, entityPath, entityAssociate.getEntityNumber());
        String userId = userContext.getUserId();
        //实体不存在
        if (dataEntityType == null || dataEntityType.isDbIgnore()) {
            // Returns before the field map is built, so entityFieldCache gets no entry for this
            // path from this call.
            checkResult.setMacroStatus(MacroStatus.ENTITY_NOT_EXIST);
            return checkResult;
        }

        //查找所有勾选字段
        String[] selectedPropertyNames = entityMacro.getSelectedPropertyNames();
        // With no selected names the macro stays AVAILABLE, and no field or permission lookup
        // happens.
        if (selectedPropertyNames != null && selectedPropertyNames.length > 0) {
            Map<String, EntityRowMetaData> entityRowMetaDataMap = getEntityRowMetaFromCache(entityFieldCache, entityPath, dataEntityType);
            //异常勾选字段、无查看权限勾选字段
            List<String> noPermissionPropertyNames = new ArrayList<String>(10);
            List<String> notExistPropertyNames = new ArrayList<String>(10);
            // The user id and path are joined with no separator, so each cache entry belongs to
            // one user and one entity path.
            String key = userId + entityPath;
            Set<String> canNotReadFieldNames = getCanNotReadFieldFromCache(canNotReadFieldCache, key, entityAssociate.getAppId(), entityAssociate.getEntityNumber(), userId);
            for (String propertyName : selectedPropertyNames) {
                if (!entityRowMetaDataMap.containsKey(propertyName)) {
                    // Selected names are matched against full field names, which are the keys of
                    // the field map.
                    notExistPropertyNames.add(propertyName);
                }
                // Both checks run for every name, so one name can be both missing and unreadable.
                if (canNotReadFieldNames.contains(propertyName)) {
                    noPermissionPropertyNames.add(propertyName);
                }
            }
            // Set before the early return, so the no-permission list is present in both outcomes.
            checkResult.setNoPermPropertyNames(noPermissionPropertyNames);
            if (CollectionUtils.isNotEmpty(notExistPropertyNames)) {
                checkResult.setMacroStatus(MacroStatus.PROPERTY_ABNORMAL);
                checkResult.setNotExistPropertyNames(notExistPropertyNames);
                return checkResult;
            }
        }
        return checkResult;
    }


    /**
     * Uses containsKey rather than a null check, so an entity that resolves to null is cached and
     * not fetched again for the same path.
     */
    private MainEntityType getDataEntityTypeFromCache(Map<String, MainEntityType> dataEntityTypeCache, String key, String entityNumber) {
        MainEntityType dataEntityType;
        if (dataEntityTypeCache.containsKey(key)) {
            dataEntityType = dataEntityTypeCache.get(key);
        } else {
            dataEntityType = EntityServiceHelper.getMainEntityType(entityNumber);
            dataEntityTypeCache.put(key, dataEntityType);
        }
        return dataEntityType;
    }

    /**
     * Builds a full-name-to-metadata map once per path; a later field with the same full name
     * replaces an earlier one. An entity with no fields caches an empty map, which makes every
     * selected name count as missing.
     */
    private Map<String, EntityRowMetaData> getEntityRowMetaFromCache(Map<String, Map<String, EntityRowMetaData>> entityFieldCache, String key, MainEntityType dataEntityType) {
        Map<String, EntityRowMetaData> entityRowMetaDataMap;
        if (entityFieldCache.containsKey(key)) {
            entityRowMetaDataMap = entityFieldCache.get(key);
        } else {
            entityRowMetaDataMap = new HashMap<String, EntityRowMetaData>();
            List<EntityRowMetaData> fields = EntityServiceHelper.getFields(dataEntityType);
            if (CollectionUtils.isNotEmpty(fields)) {
                for (EntityRowMetaData entityRowMetaData : fields) {
                    entityRowMetaDataMap.put(entityRowMetaData.getFullFieldName(), entityRowMetaData);
                }
            }
            entityFieldCache.put(key, entityRowMetaDataMap);
        }
        return entityRowMetaDataMap;
    }


    /**
     * Same caching pattern as above; on the first lookup for a key, the user id string must parse
     * as a long.
     */
    private Set<String> getCanNotReadFieldFromCache(Map<String, Set<String>> canNotReadFieldCache, String key, String appId, String entityNumber, String userId) {
        Set<String> canNotReadFieldNames;
        if (canNotReadFieldCache.containsKey(key)) {
            canNotReadFieldNames = canNotReadFieldCache.get(key);
        } else {
            canNotReadFieldNames = EntityServiceHelper.getCanNotReadFieldNames(Long.valueOf(userId), appId, entityNumber);
            canNotReadFieldCache.put(key, canNotReadFieldNames);
        }
        return canNotReadFieldNames;
    }

    /**
     * Adds the export form of the macro to the package; the macro must be an EntityMacro.
     */
    @Override
    public void packageMacro(Macro macro, PackageMeta packageMeta) {
        packageMeta.addMacro(convertExportEntityMacro((EntityMacro) macro));
    }

    /**
     * Appends to the resources' macro list, creating the list when absent and setting it back so
     * that a new list is attached.
     */
    @Override
    public void attachResources(Macro macro, Resources resources) {
        ExportEntityMacro exportEntityMacro = convertExportEntityMacro((EntityMacro) macro);
        List<ExportMacro> exportMacros = resources.getMacros();
        if (exportMacros == null) {
            exportMacros = new ArrayList<ExportMacro>();
        }
        exportMacros.add(exportEntityMacro);
        resources.setMacros(exportMacros);
    }

    /**
     * Returns the display names of the selected fields in metadata order, with no permission or
     * status check. The associate is built directly from the entity path rather than through
     * EntityServiceHelper. Any failure, such as a null selection, yields an empty list instead of
     * an exception.
     */
    @Override
    public List<String> getMacroFieldsByUid(Macro macro) {
        try {
            List<String> fieldNames = new ArrayList<String>(10);
            EntityMacro entityMacro = (EntityMacro) macro;
            ERPCloudEntityAssociate entityAssociate = new ERPCloudEntityAssociate(entityMacro.getEntityPath());
            String entityNumber = entityAssociate.getEntityNumber();
            // 取得所有选中字段
            List<String> selectedPropertyNames = Arrays.asList(entityMacro.getSelectedPropertyNames());
            List<EntityRowMetaData> selectedFields = EntityServiceHelper.getSelectedFields(entityNumber, selectedPropertyNames);
            if (CollectionUtils.isNotEmpty(selectedFields)) {
                for (EntityRowMetaData rowMetaData : selectedFields) {
                    fieldNames.add(rowMetaData.getDisplayName());
                }
            }
            return fieldNames;
        } catch (Exception e) {
            return new ArrayList<>(1);
        }
    }

    /**
     * Copies identity and entity fields into the export form. The entity number is set only when
     * the path splits into exactly three parts on SPLIT_CHAR, taking the third.
     */
    private ExportEntityMacro convertExportEntityMacro(EntityMacro entityMacro) {
        ExportEntityMacro exportMacro = new ExportEntityMacro();
        exportMacro.setId(entityMacro.getFid());
        exportMacro.setDesc(entityMacro.getDesc());
        exportMacro.setName(entityMacro.getName());
        exportMacro.setMultiValued(entityMacro.isMultiValued());
        exportMacro.setType(entityMacro.getType());
        exportMacro.setUid(entityMacro.getUid());
        exportMacro.setEntityPath(entityMacro.getEntityPath());
        String[] paths = StringUtils.split(entityMacro.getEntityPath(), ERPCloudEntityAssociate.SPLIT_CHAR);
        if (paths != null && paths.length == 3) {
            exportMacro.setEntityNumber(paths[2]);
        }
        exportMacro.setEntityFullName(entityMacro.getEntityFullName());
        String[] selectedPropertyNames = entityMacro.getSelectedPropertyNames();
        int len = selectedPropertyNames != null ? selectedPropertyNames.length : 0;
        List<ExportEntityProperty> exportProps = new ArrayList<ExportEntityProperty>(len);
        // Aliases are keyed by property name as fillEntityMacro set it (the full field name) and
        // are looked up by each selected name.
        Map<String, String> propertyAlias = new HashMap<String, String>(len);
        if (CollectionUtils.isNotEmpty(entityMacro.getSelectedProperties())) {
            for (EntityProperty property : entityMacro.getSelectedProperties()) {
                propertyAlias.put(property.getName(), property.getAlias());
            }
        }
        for (int i = 0; i < len; i++) {
            ExportEntityProperty exportProp = new ExportEntityProperty();
            exportProp.setName(selectedPropertyNames[i]);
            String alias = propertyAlias.get(selectedPropertyNames[i]);
            // A selected name with no alias is exported with its own name as alias. Example:
            // selected [p, q] with an alias only for p gives (p, its alias) and (q, q).
            if (alias == null) {
                alias = selectedPropertyNames[i];
            }
            exportProp.setAlias(alias);
            exportProps.add(exportProp);
        }
        exportMacro.setSelectedPropertyNames(exportProps);
        return exportMacro;
    }
}
