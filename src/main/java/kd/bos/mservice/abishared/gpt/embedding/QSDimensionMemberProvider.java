/*
 * Reads distinct values of visible string fields from a data source for embedding as dimension
 * members. It builds a data source visitor for the tag and walks each metadata entity. For
 * entities backed by a QS visitor, it streams distinct values into one shared ValueCollector,
 * which caps the values kept per field. At the end the collector turns the values into one
 * EmbeddingDimMember per table and field. Any failure is logged and yields an empty list.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.model.MultiDataSourceWrap;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDistinctValueCollecter;
import com.kingdee.abi.datasource.spec.mult.MultiDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.NameUtil;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abishared.gpt.embedding.model.EmbeddingDimMember;

public class QSDimensionMemberProvider implements IDimensionMemberProvider {

    @Override
    public List<EmbeddingDimMember> getDimensionMember(UserContext userContext, String tag, final String workbenchId, WorkbenchDataSource source) {
        //对文本类型的字段做成员索引
        List<EmbeddingDimMember> dimMembers = new ArrayList<>();
        AbstractDomain.IDataSourceCreator dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(userContext, tag);
        try {
            IDataSourceVisitor dataSourceVisitor = dataSourceCreator.createDataSourceVisitor();
            // The cast requires a MultiDataSourceVisitor; any other visitor type throws
            // ClassCastException, which the catch below logs before an empty result is returned.
            MultiDataSourceWrap multiDataSource = ((MultiDataSourceVisitor)dataSourceVisitor).getMultiDataSourceWrap();
            List<DSMetaEntity> entities = dataSourceVisitor.getMeta().getEntities();
            ValueCollector valueCollector = new ValueCollector();
            for(DSMetaEntity entity : entities) {
                // The sub-visitor is looked up by a set holding just this entity's name.
                Set<String> key = new HashSet<>();
                key.add(entity.getName());
                AbstractSingleDataSourceVisitor singleDataSourceVisitor = multiDataSource.get(key);
                // Entities not served by a QS visitor are skipped.
                if(singleDataSourceVisitor == null || !(singleDataSourceVisitor instanceof QSDataSourceVisitor)) {
                    continue;
                }
                QSDataSourceVisitor qsVisitor = (QSDataSourceVisitor)singleDataSourceVisitor;
                for(DSMetaProperty property : entity.getProperties()) {
                    if(property.isHide()) {
                        continue;
                    }
                    // Non-string properties still trigger a collectDistinctValue call, but with an
                    // empty field list; only string columns are named for collection.
                    List<DSFieldKey> dsFields = new ArrayList<>();
                    if (DataType.STRING == property.getDataType()) {
                        dsFields.add(new DSFieldKey(entity.getName(), property.getName()));
                    }
                    qsVisitor.collectDistinctValue(valueCollector, dsFields, null);
                }
            }
            // Members are copied out only after every entity has been read, so an exception
            // anywhere discards all values collected so far.
            dimMembers.addAll(valueCollector.getDimMembers());
        } catch (Exception e) {
            LogUtil.error("load qs source field value for embedding failed", e);
        }
        return dimMembers;
    }

    private static class ValueCollector implements IDistinctValueCollecter {
        /**
         * The limit is checked before adding, so a field can end with 101 values: at size 100 one
         * more is still added, and at 101 later values are ignored.
         */
        private static final int MAX_SIZE = 100;
        private Map<String, Set<String>> valuesByField = new HashMap<>();

        /**
         * Receives a map from full field name to value; each value must be non-null, since it is
         * stored via toString.
         */
        public void collect(Map<String, Object> values) {
            for(Map.Entry<String, Object> entry : values.entrySet()) {
                String fieldFullName = entry.getKey();
                Set<String> fieldValues = valuesByField.get(fieldFullName);
                // Sets drop duplicates, so repeated values within a field use no capacity.
                if(fieldValues == null) {
                    fieldValues = new HashSet<>();
                    valuesByField.put(fieldFullName, fieldValues);
                }
                if(fieldValues.size() > MAX_SIZE) {
                    // 最大集合容量，避免数据量过大
                    continue;
                }
                fieldValues.add(entry.getValue().toString());
            }
        }

        /**
         * Returns false, so this collector never asks for collection to stop early.
         */
        public boolean isBreak() {
            return false;
        }

        public List<EmbeddingDimMember> getDimMembers() {
            List<EmbeddingDimMember> dimMembers = new ArrayList<>();
            if(valuesByField == null || valuesByField.isEmpty()){
                return dimMembers;
            }
            for(Map.Entry<String, Set<String>> entry : valuesByField.entrySet()) {
                String fieldFullName = entry.getKey();
                // Full names are split back into table and field; names that decode to fewer than
                // two parts are dropped.
                String[] fieldInfo = NameUtil.decodeFullName(fieldFullName);
                if(fieldInfo.length < 2) {
                    continue;
                }
                EmbeddingDimMember embeddingDimMember = new EmbeddingDimMember();
                embeddingDimMember.setTableName(fieldInfo[0]);
                embeddingDimMember.setFieldName(fieldInfo[1]);
                embeddingDimMember.setValues(entry.getValue());
                dimMembers.add(embeddingDimMember);
            }
            return dimMembers;
        }
    }
}
