/*
 * Holds the SQL statements that EmbeddingRecordDao runs on T_ABI_EMBEDDING_RECORD. The number and
 * order of placeholders in each must match the parameter arrays built there.
 */
package kd.bos.mservice.abishared.embedding.record;

public class SQLConstant {
    public static final String INSERT_EMBEDDING_RECORD ="INSERT INTO T_ABI_EMBEDDING_RECORD (FID, FTAG, FCREATORID, FTABLENAME, FSCENE, FSUBSCENE, FCREATETIME, FEXPIRETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    public static final String DELETE_EMBEDDING_RECORD_BY_TAG = "DELETE FROM T_ABI_EMBEDDING_RECORD WHERE FTAG = ? AND FSCENE = ? AND FSUBSCENE = ?" ;

    public static final String DELETE_EMBEDDING_RECORD_BY_ID = "DELETE FROM T_ABI_EMBEDDING_RECORD WHERE FID = ?" ;

    /**
     * The placeholder is the caller's current time, compared with FEXPIRETIME.
     */
    public static final String SELECT_EXPIRE_RECORD_ID = "SELECT FID, FSCENE, FTAG, FSUBSCENE, FTABLENAME FROM T_ABI_EMBEDDING_RECORD WHERE FEXPIRETIME < ?" ;

    public static final String RESET = "DELETE FROM T_ABI_EMBEDDING_RECORD WHERE FSCENE = ?";
}
