/*
 * Gives entity macros their view of host entities: the cloud, app and entity tree to pick from, an
 * entity's names and fields, view permission checks and row data. ERPCloudEntityAssociate splits a
 * path into cloud, app and entity ids. getEntityAssociate resolves those ids to display names, and
 * getDesignTimeEntity combines them with the fields from the metadata cache. Field lists all come
 * from getFields, so getSelectedFields and getDesignTimeEntity list the same fields in the same
 * order. queryEntityData builds one SELECT over the chosen fields and runs it twice on the meta
 * route, once wrapped in a count and once capped.
 */
package kd.bos.mservice.abi.macro.domain;

import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.AppNode;
import com.kingdee.abi.data.model.vo.CloudNode;
import com.kingdee.abi.data.model.vo.EntityNode;
import com.kingdee.abi.data.model.vo.RootNode;
import com.kingdee.abi.macro.model.vo.DesignTimeEntity;
import com.kingdee.abi.macro.model.vo.EntityProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.mservice.abi.data.exception.ERPUsableEntitiesInfoParseEntityException;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.data.model.EntityRowMetaData;
import kd.bos.mservice.abi.data.util.CommonEntityHelper;
import kd.bos.mservice.abi.data.util.QingEntityServiceHelper;
import kd.bos.mservice.abi.macro.model.ERPCloudEntityAssociate;
import kd.bos.mservice.abi.macro.model.EntityModelType;
import kd.bos.mservice.abi.macro.model.EntityQueryDataModel;
import kd.bos.mservice.abi.macro.process.EntityPreviewDataProcessor;

/**
 * Host entity access for entity macros: metadata, view permissions and data. The fields of an entity
 * macro are the fields of the main entity, keyed by field key.
 */
public class EntityServiceHelper {

    /** Numbers of the entities that do not support analysis. */
    public static Set<String> getIsNotQingAnalysis() throws ERPUsableEntitiesInfoParseEntityException {
        // Passes on the set QingEntityServiceHelper reports; getEntityTree reads it once per call
        // to drop those entities.
        return QingEntityServiceHelper.getAllNotSupportQingAnalysis();
    }

    /** The path's entity with cloud, app and entity display names (ids where a name is missing) and its own app. */
    public static ERPCloudEntityAssociate getEntityAssociate(String entityPath) {
        ERPCloudEntityAssociate associate = new ERPCloudEntityAssociate(entityPath);
        // With no entity number there is nothing to look up, so the associate comes back without
        // full names or a master app id.
        if (associate.getEntityNumber().isEmpty()) {
            return associate;
        }
        // Reads one row: the cloud and app names come from scalar subqueries, then the entity's
        // own name and app. A subquery gives null when its id has no row, and an unknown entity
        // number gives no row at all.
        String[] names = DB.query(DBRoute.meta, "SELECT (SELECT FNAME FROM T_META_BIZCLOUD WHERE FID = ?), "
                        + "(SELECT FNAME FROM T_META_BIZAPP WHERE FID = ?), FNAME, FAPPID "
                        + "FROM T_META_MAINENTITYINFO WHERE FID = ?",
                new Object[]{associate.getCloudId(), associate.getAppId(), associate.getEntityNumber()},
                new ResultSetHandler<String[]>() {
                    @Override
                    public String[] handle(ResultSet rs) throws SQLException {
                        // An empty result gives four nulls, so every name below falls back to its
                        // id and the master app id stays null.
                        return rs.next() ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3),
                                rs.getString(4)} : new String[4];
                    }
                });
        // Each missing name is replaced by its id; for example, an app id with no T_META_BIZAPP
        // row appears as the id itself in the full name.
        associate.setEntityFullNameArr(new String[]{names[0] != null ? names[0] : associate.getCloudId(),
                names[1] != null ? names[1] : associate.getAppId(),
                names[2] != null ? names[2] : associate.getEntityNumber()});
        // Read from the entity's own row rather than taken from the path.
        associate.setMasterAppId(names[3]);
        return associate;
    }

    /** The entity, or null when it does not exist (also for an empty number). */
    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /** The named fields that exist, in the given order. */
    public static List<EntityRowMetaData> getSelectedFields(String entityNumber, List<String> selectedPropertyNames) {
        // Sized as if every name exists. Unknown names are skipped, so the list may be shorter,
        // and a name given twice is added twice.
        List<EntityRowMetaData> selected = new ArrayList<EntityRowMetaData>(selectedPropertyNames.size());
        MainEntityType entityType = getMainEntityType(entityNumber);
        if (entityType == null) {
            return selected;
        }
        // Indexed by full field name so each selected name is a single map lookup; a missing
        // entity has already returned the empty list above.
        Map<String, EntityRowMetaData> fields = new LinkedHashMap<String, EntityRowMetaData>();
        for (EntityRowMetaData field : getFields(entityType)) {
            fields.put(field.getFullFieldName(), field);
        }
        // Iterating the selection rather than the fields keeps the caller's order.
        for (String name : selectedPropertyNames) {
            if (fields.containsKey(name)) {
                selected.add(fields.get(name));
            }
        }
        return selected;
    }

    /** Fields of the entity the user may not view in the app. */
    public static Set<String> getCanNotReadFieldNames(Long userId, String appId, String entityNumber) {
        // The user id is passed as its decimal string; a null Long becomes the text "null" through
        // String.valueOf.
        return CommonEntityHelper.getCanNotReadFieldNames(String.valueOf(userId), appId, entityNumber);
    }

    /**
     * Reads the query fields of the entity (the callers leave out the fields the user may not view).
     * previewRows caps the rows returned (-1: no cap), else maxRows does (-1: no cap); distinct drops
     * repeated rows. A preview (previewRows >= 0) shows labels: each row goes through an
     * EntityPreviewDataProcessor.
     */
    public static EntityQueryDataModel queryEntityData(String entityNumber, String appId, int previewRows,
            int maxRows, final List<EntityRowMetaData> queryFields, boolean distinct, Long userId) {
        // Columns follow queryFields order, which is also the order of the values in every
        // returned row. DISTINCT applies to the count as well, because the count wraps this same
        // text.
        StringBuilder sql = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
        for (int i = 0; i < queryFields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(CommonEntityHelper.quote(queryFields.get(i).getFullFieldName()));
        }
        sql.append(" FROM ").append(CommonEntityHelper.quote(entityNumber));
        // Counted before the cap is appended, so total covers all (distinct) rows, not only those
        // returned; e.g. 5000 rows with previewRows 20 gives total 5000 and 20 rows.
        int total = DB.query(DBRoute.meta, "SELECT COUNT(*) FROM (" + sql + ") q", null,
                new ResultSetHandler<Integer>() {
                    @Override
                    public Integer handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getInt(1) : 0;
                    }
                });
        // previewRows wins whenever it is not negative: previewRows 20 and maxRows 1000 give cap
        // 20; previewRows -1 and maxRows 1000 give 1000; both -1 give no FETCH clause and null
        // params.
        int cap = previewRows >= 0 ? previewRows : maxRows;
        Object[] params = null;
        if (cap >= 0) {
            sql.append(" FETCH FIRST ? ROWS ONLY");
            params = new Object[]{cap};
        }
        // Only previews get a processor, and it is given the query fields with their kinds and
        // value labels before any row is read.
        final EntityPreviewDataProcessor processor = previewRows >= 0 ? new EntityPreviewDataProcessor() : null;
        if (processor != null) {
            processor.prepareParamDatas(Collections.<String, Object>singletonMap("selected_entity_fields",
                    getEntityFields(entityNumber, queryFields)));
        }
        List<Object[]> rows = DB.query(DBRoute.meta, sql.toString(), params, new ResultSetHandler<List<Object[]>>() {
            @Override
            public List<Object[]> handle(ResultSet rs) throws SQLException {
                List<Object[]> list = new ArrayList<Object[]>();
                // Only the processor needs column metadata, so without one the RowMeta is built
                // from an empty list.
                List<Field> columns = new ArrayList<Field>(queryFields.size());
                for (int i = 1; processor != null && i <= queryFields.size(); i++) {
                    columns.add(new Field(rs.getMetaData().getColumnLabel(i),
                            DataType.of(rs.getMetaData().getColumnType(i))));
                }
                RowMeta rowMeta = new RowMeta(columns);
                while (rs.next()) {
                    // Values are read by position, 1-based in JDBC, into the same index as their
                    // query field.
                    Object[] row = new Object[queryFields.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    if (processor != null) {
                        // The processor works on a name-to-value map in query field order. The row
                        // is then rebuilt from the map's values, so any value it replaced shows up
                        // in its place.
                        Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
                        for (int i = 0; i < row.length; i++) {
                            dataMap.put(queryFields.get(i).getFullFieldName(), row[i]);
                        }
                        processor.processRow(new Row(rowMeta, row), rowMeta, dataMap);
                        row = dataMap.values().toArray();
                    }
                    list.add(row);
                }
                return list;
            }
        });
        // Released only after the handler has read every row, since processRow runs inside the
        // handler.
        if (processor != null) {
            processor.dispose();
        }
        return new EntityQueryDataModel(rows, total);
    }

    /** The query fields with their kind and value labels, as the row processors read them. */
    private static List<EntityField> getEntityFields(String entityNumber, List<EntityRowMetaData> queryFields) {
        // The result follows the entity's property order, not the order of queryFields, because
        // the names are only used for membership tests.
        Set<String> names = new HashSet<String>();
        for (EntityRowMetaData field : queryFields) {
            names.add(field.getFullFieldName());
        }
        List<EntityField> fields = new ArrayList<EntityField>(queryFields.size());
        for (MainEntityType.Property property : getMainEntityType(entityNumber).getProperties()) {
            if (names.contains(property.getName())) {
                fields.add(new EntityField(entityNumber, property.getName(), property.getName(), property.getKind(),
                        property.getItems()));
            }
        }
        return fields;
    }

    /** True when the user may view the entity in the app. */
    public static boolean hasPermission(long userId, String appId, String entityNumber) {
        return DB.query(DBRoute.meta,
                "SELECT COUNT(*) FROM T_PERM_ENTITYVIEW WHERE FUSERID = ? AND FAPPID = ? AND FENTITYID = ?",
                new Object[]{String.valueOf(userId), appId, entityNumber}, new ResultSetHandler<Boolean>() {
                    @Override
                    public Boolean handle(ResultSet rs) throws SQLException {
                        // Any positive count in T_PERM_ENTITYVIEW for the user, app and entity
                        // grants the view; no row or a zero count means no permission.
                        return rs.next() && rs.getInt(1) > 0;
                    }
                });
    }

    /** All fields of the entity, in column order. */
    public static List<EntityRowMetaData> getFields(MainEntityType entityType) {
        List<EntityRowMetaData> fields = new ArrayList<EntityRowMetaData>(entityType.getProperties().size());
        for (MainEntityType.Property property : entityType.getProperties()) {
            // One field per property, in property order: the property name goes in the first and
            // third arguments and the display name in the second.
            fields.add(new EntityRowMetaData(property.getName(), property.getDisplayName(), property.getName()));
        }
        return fields;
    }

    /** The entity of the path with its fields; throws when it does not exist. */
    public static DesignTimeEntity getDesignTimeEntity(String entityPath) {
        // Reuses getEntityAssociate, so the full name below gets the same id fallbacks for missing
        // names.
        ERPCloudEntityAssociate associate = getEntityAssociate(entityPath);
        MainEntityType entityType = getMainEntityType(associate.getEntityNumber());
        // A missing entity is an error here, whereas getSelectedFields returns an empty list for
        // it.
        if (entityType == null) {
            throw new IllegalArgumentException("No entity at path " + entityPath);
        }
        List<EntityProperty> properties = new ArrayList<EntityProperty>();
        for (EntityRowMetaData field : getFields(entityType)) {
            EntityProperty property = new EntityProperty();
            property.setName(field.getFullFieldName());
            property.setAlias(field.getDisplayName());
            properties.add(property);
        }
        DesignTimeEntity entity = new DesignTimeEntity();
        entity.setEntityPath(entityPath);
        entity.setNumber(entityType.getName());
        entity.setName(entityType.getDisplayName());
        // Cloud, app and entity names joined by '/'.
        entity.setFullName(associate.getEntityFullName('/'));
        entity.setProperties(properties);
        return entity;
    }

    /**
     * Cloud, app and entity nodes of the main entities of that model type that keep data and support
     * analysis. A cloud or app search text keeps the clouds whose name or id contains it (with all their
     * apps) and the apps whose name or id contains it; an entity search text keeps the entities whose
     * name or number contains it. Both ignore case; null or empty means no filter. Empty branches are dropped.
     */
    public static AbstractNode getEntityTree(String cloudOrAppSearchText, String entitySearchText,
            EntityModelType modelType) throws ERPUsableEntitiesInfoParseEntityException {
        // Read before the query so the handler can skip those entity numbers while it reads rows.
        final Set<String> notAnalysed = getIsNotQingAnalysis();
        // Keeps only top-level main entities (no parent) of the model type whose FDBIGNORE is not
        // '1'. The ordering groups rows by cloud and then by app, so nodes are added in that
        // order.
        List<String[]> entities = DB.query(DBRoute.meta,
                "SELECT c.FID, c.FNAME, a.FID, a.FNAME, e.FID, e.FNAME FROM T_META_MAINENTITYINFO e "
                        + "JOIN T_META_BIZAPP a ON a.FID = e.FAPPID JOIN T_META_BIZCLOUD c ON c.FID = a.FCLOUDID "
                        + "WHERE e.FMODELTYPE = ? AND e.FPARENTID IS NULL AND e.FDBIGNORE <> '1' "
                        + "ORDER BY c.FID, a.FID, e.FID",
                new Object[]{modelType.getName()}, new ResultSetHandler<List<String[]>>() {
                    @Override
                    public List<String[]> handle(ResultSet rs) throws SQLException {
                        List<String[]> list = new ArrayList<String[]>();
                        while (rs.next()) {
                            if (!notAnalysed.contains(rs.getString(5))) {
                                list.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3),
                                        rs.getString(4), rs.getString(5), rs.getString(6)});
                            }
                        }
                        return list;
                    }
                });
        RootNode root = new RootNode("root", modelType.getName());
        Map<String, AbstractNode> branches = new LinkedHashMap<String, AbstractNode>();
        for (String[] row : entities) {
            // An entity is kept when its cloud or its app matches the first text and the entity
            // matches the second; e.g. the text "fin" keeps every entity of a cloud named
            // "Finance", even when its app names lack "fin".
            boolean placeMatch = matches(cloudOrAppSearchText, row[0], row[1]) || matches(cloudOrAppSearchText, row[2], row[3]);
            if (!placeMatch || !matches(entitySearchText, row[4], row[5])) {
                continue;
            }
            // Cloud and app nodes are created only when a kept entity needs them, so clouds or
            // apps with no kept entity never appear.
            AbstractNode cloud = branches.get(row[0]);
            if (cloud == null) {
                cloud = new CloudNode(row[0], row[1]);
                branches.put(row[0], cloud);
                root.addChild(cloud);
            }
            // Apps are keyed by cloud id plus app id, so the same app id under two clouds gives
            // two nodes.
            AbstractNode app = branches.get(row[0] + ERPCloudEntityAssociate.SPLIT_CHAR + row[2]);
            if (app == null) {
                app = new AppNode(row[2], row[3]);
                branches.put(row[0] + ERPCloudEntityAssociate.SPLIT_CHAR + row[2], app);
                cloud.addChild(app);
            }
            // The path uses the cloud, app, entity layout that ERPCloudEntityAssociate splits; an
            // entity without a name shows its number.
            String path = row[0] + ERPCloudEntityAssociate.SPLIT_CHAR + row[2] + ERPCloudEntityAssociate.SPLIT_CHAR + row[4];
            app.addChild(new EntityNode(row[4], row[5] != null ? row[5] : row[4], path));
        }
        return root;
    }

    /**
     * Case-insensitive substring test on the id or the name, with Locale.ROOT so lowercasing does
     * not depend on the server locale. An empty or null text matches everything, and "Order"
     * matches the id "sal_order".
     */
    private static boolean matches(String searchText, String id, String name) {
        if (searchText == null || searchText.isEmpty()) {
            return true;
        }
        String text = searchText.toLowerCase(Locale.ROOT);
        return id.toLowerCase(Locale.ROOT).contains(text)
                || (name != null && name.toLowerCase(Locale.ROOT).contains(text));
    }
}
