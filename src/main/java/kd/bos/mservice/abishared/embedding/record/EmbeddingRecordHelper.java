/*
 * Thin facade over EmbeddingRecordDao: it builds records for saving and passes deletes and queries
 * straight through. The DAO is created on first use from DBExecutorImpl.getInstance() and then
 * reused by every method.
 */
package kd.bos.mservice.abishared.embedding.record;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;

public class EmbeddingRecordHelper {

    private EmbeddingRecordDao embeddingRecordDao;

    private EmbeddingRecordDao getEmbeddingRecordDao() {
        if(embeddingRecordDao == null){
            embeddingRecordDao = new EmbeddingRecordDao(DBExecutorImpl.getInstance());
        }
        return embeddingRecordDao;
    }

    /**
     * Each call inserts a new row with a fresh random UUID, so saving the same tag twice yields
     * two records. The creator is the current user from IntegratedUserContext, and a timeout of
     * zero or less means no practical expiry.
     */
    public void saveRecord(String tag, String tableName, EmbeddingScene scene, String subScene, long timeout) throws SQLException, AbstractIntegratedException {
        String userId = new IntegratedUserContext().getUserId();
        EmbeddingRecord record = new EmbeddingRecord();
        record.setId(UUID.randomUUID().toString());
        record.setTag(tag);
        record.setCreatorId(userId);
        record.setTableName(tableName);
        record.setScene(scene);
        record.setSubScene(subScene);
        getEmbeddingRecordDao().insert(record, timeout);
    }

    public void deleteRecord(EmbeddingScene embeddingScene, String subScene, String tag) throws SQLException, AbstractIntegratedException {
        getEmbeddingRecordDao().deleteByTag(embeddingScene, subScene, tag);
    }

    public void deleteRecordById(String id) throws SQLException, AbstractIntegratedException {
        getEmbeddingRecordDao().deleteById(id);
    }

    public List<EmbeddingRecord> queryExpireRecords() throws AbstractIntegratedException, SQLException {
        return getEmbeddingRecordDao().queryExpireRecords();
    }

    /**
     * Clears records one scene at a time, issuing one DELETE per EmbeddingScene constant, which
     * covers every scene defined in the enum.
     */
    public void reset() throws AbstractIntegratedException, SQLException{
        for(EmbeddingScene scene: EmbeddingScene.values()) {
            getEmbeddingRecordDao().reset(scene);
        }
    }
}
