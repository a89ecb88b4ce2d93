/*
 * Clears vector data whose records have expired: loads the expired records and calls
 * EmbeddingHelper.clear with each record's tag, scene and sub-scene. Errors are logged and never
 * thrown out of run.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

import com.kingdee.abi.util.LogUtil;

import java.util.List;

import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.record.EmbeddingRecord;
import kd.bos.mservice.abishared.embedding.record.EmbeddingRecordHelper;

public class ExpireDataCleanTask implements Runnable {
    @Override
    public void run() {
        EmbeddingRecordHelper embeddingRecordHelper = new EmbeddingRecordHelper();
        try
        {
            List<EmbeddingRecord> records = embeddingRecordHelper.queryExpireRecords();

            for(EmbeddingRecord record : records)
            {
                // The per-record catch keeps one failed clear from stopping the remaining records.
                try
                {
                    EmbeddingHelper.clear(record.getTag(), record.getScene(), record.getSubScene());
                }
                catch (Throwable e)
                {
                    LogUtil.error(e);
                }
            }

        }
        catch (Throwable e)
        {
            LogUtil.error(e);
        }
    }
}
