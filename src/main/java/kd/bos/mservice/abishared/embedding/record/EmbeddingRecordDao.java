/*
 * Writes, reads and removes bookkeeping rows for embedded tags in T_ABI_EMBEDDING_RECORD through
 * an injected IDBExecutor, using the SQL texts in SQLConstant with positional parameters. Each row
 * keys a tag by scene, stored via toPersistence, and by subscene, and it carries a creation time
 * and an expiry time. queryExpireRecords reads back rows past expiry so a caller can remove them
 * with deleteById or deleteByTag, and reset wipes a whole scene.
 */
package kd.bos.mservice.abishared.embedding.record;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.embedding.EmbeddingScene;

public class EmbeddingRecordDao {

    private IDBExecutor dbExecutor;

    /**
     * Fallback lifetime of 36500 days, i.e. 3,153,600,000,000 ms, used when insert gets a timeout
     * of zero or less, so such rows effectively never expire.
     */
    private static final long MAX_EXPIRE_TIME = TimeUnit.DAYS.toMillis(36500);

    public EmbeddingRecordDao(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void insert(EmbeddingRecord record, long timeout) throws SQLException, AbstractIntegratedException {
        // The eight slots must follow the column order of INSERT_EMBEDDING_RECORD: id, tag,
        // creator, table, scene, subscene, create time, expire time.
        Object[] params = new Object[8];
        int i = 0;
        Date current = new Date();
        params[i++] = record.getId();
        params[i++] = record.getTag();
        params[i++] = record.getCreatorId();
        params[i++] = record.getTableName();
        params[i++] = record.getScene().toPersistence();
        // Stores a single space rather than NULL, because an SQL equality test on FSUBSCENE never
        // matches a NULL column.
        params[i++] = record.getSubScene() == null ? " " : record.getSubScene();
        params[i++] = current;
        // Timeout is read as milliseconds added to the creation instant, e.g. created at t with
        // timeout 60000 expires at t+60000; a timeout of 0 or less uses MAX_EXPIRE_TIME instead.
        params[i++] = new Date(current.getTime() + (timeout > 0 ? timeout : MAX_EXPIRE_TIME));
        dbExecutor.execute(SQLConstant.INSERT_EMBEDDING_RECORD, params);
    }

    public void deleteByTag(EmbeddingScene scene, String subScene, String tag) throws SQLException, AbstractIntegratedException {
        Object[] params = new Object[3];
        int i = 0;
        // Order must match DELETE_EMBEDDING_RECORD_BY_TAG: tag, scene, subscene.
        params[i++] = tag;
        params[i++] = scene.toPersistence();
        // A null subscene becomes a single space, matching what insert stores for null.
        params[i++] = subScene == null ? " " : subScene;
        dbExecutor.execute(SQLConstant.DELETE_EMBEDDING_RECORD_BY_TAG, params);
    }

    public void deleteById(String id) throws SQLException, AbstractIntegratedException {
        Object[] params = new Object[1];
        int i = 0;
        params[i++] = id;
        dbExecutor.execute(SQLConstant.DELETE_EMBEDDING_RECORD_BY_ID, params);
    }

    public List<EmbeddingRecord> queryExpireRecords() throws AbstractIntegratedException, SQLException {
        // Only rows whose FEXPIRETIME is strictly before this moment count as expired.
        Object[] params = {new Date()};
        return dbExecutor.query(SQLConstant.SELECT_EXPIRE_RECORD_ID, params, new ResultHandler<List<EmbeddingRecord>>() {
            @Override
            public List<EmbeddingRecord> handle(ResultSet rs) throws SQLException {
                // Each record gets only id, scene, tag and subscene; a subscene stored as a single
                // space comes back as a space, not null, and no matching rows give an empty list.
                List<EmbeddingRecord> embeddingRecords = new ArrayList<>(10);
                while (rs.next()) {
                    EmbeddingRecord embeddingRecord = new EmbeddingRecord();
                    embeddingRecord.setId(rs.getString("FID"));
                    embeddingRecord.setScene(EmbeddingScene.fromPersistence(rs.getString("FSCENE")));
                    embeddingRecord.setTag(rs.getString("FTAG"));
                    embeddingRecord.setSubScene(rs.getString("FSUBSCENE"));
                    embeddingRecords.add(embeddingRecord);
                }
                return embeddingRecords;
            }
        });
    }

    public void reset(EmbeddingScene scene) throws AbstractIntegratedException, SQLException {
        Object[] params = new Object[1];
        int i = 0;
        // Removes every record of the given scene regardless of tag or expiry.
        params[i++] = scene.toPersistence();
        dbExecutor.execute(SQLConstant.RESET, params);
    }
}
