// Stand-in for the host's workbench data sources, read from host tables (schema/host-workbench.sql).
package com.kingdee.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.spec.IDistinctValueCollecter;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.CardType;
import com.kingdee.abi.workbench.model.gpt.DataType;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.SourceType;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Workbench data sources kept in host tables. Each table of a data source or card is a table of the
 * host database; its columns are the fields (data type from the JDBC type), with aliases and hidden
 * flags from T_WB_FIELD.
 */
public class WorkbenchDataSourceProvider {

    /** Distinct values read per string field for statistics. */
    private static final int STATISTICS_VALUE_LIMIT = 50;

    private static final DBRoute ROUTE = new DBRoute("workbench");

    public static IWorkbenchDataSource getWorkbenchDataSource(UserContext userContext, IDBExecutor dbExecutor,
                                                              ITransactionManagement tx) {
        return new HostWorkbenchDataSource();
    }

    /** The data source with this id and all its cards, or null. */
    public static WorkbenchDataSource loadDataSource(String sourceId) throws SQLException {
        List<WorkbenchDataSource> sources = loadSources("FID = ?", sourceId);
        return sources.isEmpty() ? null : sources.get(0);
    }

    /** The data source's tables followed by its cards' own tables, each table name once. */
    public static List<SourceTable> allTables(WorkbenchDataSource source) {
        Map<String, SourceTable> tables = new LinkedHashMap<>();
        for (SourceTable table : source.getTables()) {
            tables.put(table.getName(), table);
        }
        for (WorkbenchCard card : source.getCards()) {
            for (SourceTable table : card.getUserCreated()) {
                if (!tables.containsKey(table.getName())) {
                    tables.put(table.getName(), table);
                }
            }
        }
        return new ArrayList<>(tables.values());
    }

    /** Every column of the table, in column order, hidden ones included. */
    public static List<Field> readFields(String sourceId, String tableName) throws SQLException {
        Map<String, Object[]> settings = new HashMap<>();
        for (Object[] row : rows("SELECT FNAME, FALIAS, FHIDE FROM T_WB_FIELD WHERE FSOURCEID = ? AND FTABLE = ?",
                sourceId, tableName)) {
            settings.put((String) row[0], row);
        }
        List<Field> fields = new ArrayList<>();
        try (Connection conn = DB.getConnection();
             ResultSet rs = conn.getMetaData().getColumns(null, null, tableName, null)) {
            while (rs.next()) {
                if (!tableName.equals(rs.getString("TABLE_NAME"))) {
                    continue;
                }
                String name = rs.getString("COLUMN_NAME");
                Object[] setting = settings.get(name);
                String alias = setting == null || setting[1] == null ? name : (String) setting[1];
                boolean hidden = setting != null && "1".equals(setting[2]);
                fields.add(new Field(name, alias, toDataType(rs.getInt("DATA_TYPE")), hidden));
            }
        }
        return fields;
    }

    private static DataType toDataType(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DataType.NUMBER;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DATE;
            default:
                return DataType.STRING;
        }
    }

    private static List<WorkbenchDataSource> loadSources(String where, Object... params) throws SQLException {
        List<WorkbenchDataSource> sources = new ArrayList<>();
        for (Object[] row : rows("SELECT FID, FNAME, FSOURCETYPE, FBIZMETATYPE FROM T_WB_SOURCE WHERE " + where
                + " ORDER BY FID", params)) {
            String sourceId = (String) row[0];
            WorkbenchDataSource source = new WorkbenchDataSource(sourceId, (String) row[1],
                    enumOf(SourceType.class, (String) row[2]));
            for (Object[] table : rows("SELECT FNAME, FALIAS FROM T_WB_TABLE WHERE FSOURCEID = ? ORDER BY FNAME",
                    sourceId)) {
                source.getTables().add(readTable(sourceId, (String) table[0], (String) table[1]));
            }
            for (Object[] card : rows("SELECT FID, FNAME, FTYPE FROM T_WB_CARD WHERE FSOURCEID = ? ORDER BY FID",
                    sourceId)) {
                WorkbenchCard workbenchCard = new WorkbenchCard((String) card[0], (String) card[1],
                        enumOf(CardType.class, (String) card[2]));
                for (Object[] table : rows("SELECT FTABLE, FALIAS FROM T_WB_CARD_TABLE WHERE FCARDID = ? "
                        + "ORDER BY FTABLE", card[0])) {
                    workbenchCard.getUserCreated().add(readTable(sourceId, (String) table[0], (String) table[1]));
                }
                source.addCard(workbenchCard);
            }
            for (Object[] relation : rows("SELECT FFROMTABLE, FFROMFIELD, FTOTABLE, FTOFIELD FROM T_WB_RELATION "
                    + "WHERE FSOURCEID = ?", sourceId)) {
                source.getRelations().add(new WorkbenchDataSource.TableRelation((String) relation[0],
                        (String) relation[1], (String) relation[2], (String) relation[3]));
            }
            if (row[3] != null) {
                source.getBizSources().add(new HostBizMetaSource((String) row[3]));
            }
            sources.add(source);
        }
        return sources;
    }

    /** A table with its visible fields; the alias defaults to the name. */
    private static SourceTable readTable(String sourceId, String name, String alias) throws SQLException {
        SourceTable table = new SourceTable(name, alias == null ? name : alias);
        for (Field field : readFields(sourceId, name)) {
            if (!field.isHidden()) {
                table.getFields().add(field);
            }
        }
        return table;
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    private static List<Object[]> rows(String sql, Object... params) {
        return DB.query(ROUTE, sql, params, new ResultSetHandler<List<Object[]>>() {
            @Override
            public List<Object[]> handle(ResultSet rs) throws SQLException {
                List<Object[]> rows = new ArrayList<>();
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    private static class HostWorkbenchDataSource implements IWorkbenchDataSource {

        @Override
        public List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) throws SQLException {
            return loadSources("FWORKBENCHID = ?", workbenchId);
        }

        @Override
        public List<WorkbenchDataSource> getDataSourceByReferenceMap(String workbenchId, ReferenceMap referenceMap)
                throws SQLException {
            List<WorkbenchDataSource> result = new ArrayList<>();
            if (referenceMap == null) {
                return result;
            }
            final String cardId = referenceMap.getUid();
            Set<String> sourceIds = new HashSet<>();
            if (cardId != null) {
                for (Object[] card : rows("SELECT FSOURCEID FROM T_WB_CARD WHERE FID = ?", cardId)) {
                    for (WorkbenchDataSource source : loadReferenced(card[0], workbenchId)) {
                        List<WorkbenchCard> cards = source.getCards();
                        for (int i = cards.size() - 1; i >= 0; i--) {
                            if (!cardId.equals(cards.get(i).getId())) {
                                cards.remove(i);
                            }
                        }
                        sourceIds.add(source.getId());
                        result.add(source);
                    }
                }
            }
            for (String sourceId : referenceMap.getSourceIds()) {
                if (sourceIds.add(sourceId)) {
                    result.addAll(loadReferenced(sourceId, workbenchId));
                }
            }
            return result;
        }

        private List<WorkbenchDataSource> loadReferenced(Object sourceId, String workbenchId) throws SQLException {
            return workbenchId == null ? loadSources("FID = ?", sourceId)
                    : loadSources("FID = ? AND FWORKBENCHID = ?", sourceId, workbenchId);
        }

        @Override
        public StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws SQLException {
            final Map<String, Set<Object>> distinctValues = new HashMap<>();
            IDistinctValueCollecter collector = new IDistinctValueCollecter() {
                @Override
                public void collect(Map<String, Object> values) {
                    for (Map.Entry<String, Object> entry : values.entrySet()) {
                        Set<Object> fieldValues = distinctValues.get(entry.getKey());
                        if (fieldValues == null) {
                            fieldValues = new HashSet<>();
                            distinctValues.put(entry.getKey(), fieldValues);
                        }
                        fieldValues.add(entry.getValue());
                    }
                }

                @Override
                public boolean isBreak() {
                    return false;
                }
            };
            for (WorkbenchDataSource source : getDataSourceByReferenceMap(null, referenceMap)) {
                for (SourceTable table : allTables(source)) {
                    List<DSFieldKey> keys = new ArrayList<>();
                    for (Field field : table.getFields()) {
                        if (field.getDataType() == DataType.STRING) {
                            keys.add(new DSFieldKey(table.getName(), field.getName()));
                        }
                    }
                    new QSDataSourceVisitor(table.getName()).collectDistinctValue(collector, keys,
                            STATISTICS_VALUE_LIMIT);
                }
            }
            return new StatisticsInfo(distinctValues, new HashMap<String, Object>());
        }
    }

    /** A business-metadata source of the type stored in T_WB_SOURCE.FBIZMETATYPE. */
    private static class HostBizMetaSource extends AbstractBizMetaSource {

        HostBizMetaSource(String bizMetaType) {
            setBizMetaType(bizMetaType);
        }

        @Override
        protected void detailFromXml(IXmlElement node) {
            setBizMetaType(node.getAttribute("bizMetaType"));
        }

        @Override
        protected void detailToXml(IXmlElement node) {
            node.setAttribute("bizMetaType", getBizMetaType());
        }
    }
}
