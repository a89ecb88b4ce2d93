/*
 * Turns host entity metadata into field lists and SQL reads. queryEntityFields collects
 * EntityField objects for an entity and its entries, leaving out the fields the user may not view.
 * queryEntity takes such a list and builds one SELECT over the main table, joined to each entry
 * table through the foreign key found in the database metadata, with filter values and the limit
 * bound as parameters. getCanNotReadFieldNames and quote are shared helpers, and every query goes
 * through DBRoute.meta.
 */
package kd.bos.mservice.abi.data.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.dpp.model.EntityModel;
import kd.bos.orm.query.QFilter;

/**
 * Reads host entities: an entity is a table of the host database and its columns are the fields.
 * Entry entities are tables with a foreign key to the entity that owns them.
 */
public class CommonEntityHelper {

    /**
     * The only comparison operators queryEntity will put into SQL, matched in lower case.
     */
    private static final Set<String> COMPARES = new HashSet<String>(
            Arrays.asList("=", "<>", ">", ">=", "<", "<=", "like"));

    /**
     * Fields of the entity and of those listed entries that belong to it, leaving out the fields the
     * current user (of the request context) may not view in the app. A field key already taken by
     * the entity is not repeated for an entry.
     */
    public static List<EntityField> queryEntityFields(MainEntityType entityType, String appId,
            List<String> entryEntityNames) {
        List<EntityField> fields = new ArrayList<EntityField>();
        Set<String> keys = new HashSet<String>();
        // The main entity goes first, so its keys take precedence over entry keys of the same
        // name.
        addFields(fields, keys, entityType, appId, false);
        if (entryEntityNames != null) {
            for (String entryName : entryEntityNames) {
                MainEntityType entryType = EntityMetadataCache.getDataEntityType(entryName);
                // Unknown entry names and entries whose parent is a different entity are skipped
                // without error.
                if (entryType != null && entityType.getName().equals(entryType.getParentId())) {
                    addFields(fields, keys, entryType, appId, true);
                }
            }
        }
        return fields;
    }

    private static void addFields(List<EntityField> fields, Set<String> keys, MainEntityType type, String appId,
            boolean entry) {
        // Hidden fields are read per entity type for the current request's user, so each entry
        // costs one more query.
        Set<String> hidden = getCanNotReadFieldNames(RequestContext.get().getUserId(), appId, type.getName());
        for (MainEntityType.Property property : type.getProperties()) {
            String key = property.getName();
            // keys.add is false for a key already taken, which drops the duplicate, and hidden
            // fields never reserve their key; entry fields get the entity prefix, e.g. key qty of
            // entry items becomes items.qty.
            if (!hidden.contains(key) && keys.add(key)) {
                fields.add(new EntityField(type.getName(), key, entry ? type.getName() + "." + key : key,
                        property.getKind(), property.getItems()));
            }
        }
    }

    /**
     * The rows of the entity, one column per field (named by its field key); entry fields add one row
     * per entry line. Filters compare a field key with a value; limit -1 reads all rows.
     */
    public static DataSet queryEntity(EntityModel model, List<EntityField> fields, QFilter[] filters, int limit,
            MainEntityType entityType) throws SQLException {
        // A null type or an entity with no table fails with SQLException before any SQL is built.
        if (entityType == null || entityType.isDbIgnore()) {
            throw new SQLException("Entity " + model.getEntityNumber() + " keeps no data");
        }
        String main = model.getEntityNumber();
        Map<String, String> aliases = new LinkedHashMap<String, String>();
        aliases.put(main, "t0");
        StringBuilder columns = new StringBuilder();
        StringBuilder joins = new StringBuilder();
        Map<String, String> columnOf = new LinkedHashMap<String, String>();
        for (EntityField field : fields) {
            // Aliases are handed out in order of first appearance: the main table is t0, the first
            // entry seen t1, and so on; each entry is joined once with LEFT JOIN, so main rows
            // without entry lines are kept.
            String alias = aliases.get(field.getEntityName());
            if (alias == null) {
                alias = "t" + aliases.size();
                aliases.put(field.getEntityName(), alias);
                String[] link = getEntryLink(field.getEntityName(), main);
                joins.append(" LEFT JOIN ").append(quote(field.getEntityName())).append(' ').append(alias)
                        .append(" ON ").append(alias).append('.').append(quote(link[0]))
                        .append(" = t0.").append(quote(link[1]));
            }
            String column = alias + "." + quote(field.getFieldName());
            // Filters are resolved by plain field key; if two selected fields share a key, the
            // later one's column is used.
            columnOf.put(field.getFieldName(), column);
            columns.append(columns.length() > 0 ? ", " : "").append(column).append(" AS \"")
                    .append(field.getFieldName()).append('"');
        }
        List<Object> params = new ArrayList<Object>();
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            String column = columnOf.get(filter.getProperty());
            // The operator is lower-cased, so LIKE and like are both accepted; a filter on a key
            // that is not selected, or with any other operator, fails the whole query.
            String cp = filter.getCp() == null ? "" : filter.getCp().toLowerCase(Locale.ROOT);
            if (column == null || !COMPARES.contains(cp)) {
                throw new SQLException("Unsupported filter on " + filter.getProperty() + ": " + filter.getCp());
            }
            where.append(where.length() > 0 ? " AND " : " WHERE ").append(column).append(' ').append(cp).append(" ?");
            params.add(filter.getValue());
        }
        // Any negative limit reads all rows; 0 or more adds a bound row cap after the filters.
        if (limit >= 0) {
            where.append(" FETCH FIRST ? ROWS ONLY");
            params.add(limit);
        }
        String sql = "SELECT " + columns + " FROM " + quote(main) + " t0" + joins + where;
        return DB.query(DBRoute.meta, sql, params.toArray(), new ResultSetHandler<DataSet>() {
            @Override
            public DataSet handle(ResultSet rs) throws SQLException {
                // The DataSet is built inside the handler, while the ResultSet is still open.
                return new DataSet(rs);
            }
        });
    }

    /** The entry's column that refers to the owner, and the owner's column it refers to. */
    private static String[] getEntryLink(String entryName, String ownerName) throws SQLException {
        // The entry table name is upper-cased for the metadata lookup, and the connection and
        // result set are closed on every path.
        try (Connection conn = DB.getConnection();
                ResultSet rs = conn.getMetaData().getImportedKeys(null, conn.getSchema(),
                        entryName.toUpperCase(Locale.ROOT))) {
            while (rs.next()) {
                // The first imported key whose referenced table matches the owner, ignoring case,
                // decides the join columns.
                if (rs.getString("PKTABLE_NAME").equalsIgnoreCase(ownerName)) {
                    return new String[]{rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME")};
                }
            }
        }
        // Reached when no foreign key points to the owner, which makes queryEntity fail for that
        // entry.
        throw new SQLException("Entry " + entryName + " has no foreign key to " + ownerName);
    }

    /** Fields (keys) of the entity that the user may not view in the app. */
    public static Set<String> getCanNotReadFieldNames(String userId, String appId, String entityNumber) {
        return DB.query(DBRoute.meta,
                "SELECT FFIELD FROM T_PERM_FIELDNOVIEW WHERE FUSERID = ? AND FAPPID = ? AND FENTITYID = ?",
                new Object[]{userId, appId, entityNumber}, new ResultSetHandler<Set<String>>() {
                    @Override
                    public Set<String> handle(ResultSet rs) throws SQLException {
                        Set<String> names = new HashSet<String>();
                        while (rs.next()) {
                            // Names are lower-cased before they are returned.
                            names.add(rs.getString(1).toLowerCase(Locale.ROOT));
                        }
                        return names;
                    }
                });
    }

    /** A table or column name as a quoted upper-case SQL identifier. */
    public static String quote(String name) {
        // Upper-cases the name and doubles embedded quotes, e.g. my"col becomes "MY""COL".
        return '"' + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }
}
