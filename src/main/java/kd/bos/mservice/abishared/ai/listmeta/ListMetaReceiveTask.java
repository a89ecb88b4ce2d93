/*
 * Turns the column and entry-entity descriptions received for a list page into a ListMeta and
 * caches it for the page through MetaIOHelper. When embedding is available and needed for the
 * page, it then runs data extraction on the same thread. run restores the user context captured at
 * construction before doing anything else. Any failure is logged and ends the task without being
 * rethrown.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntryEntityDto;
import kd.bos.list.ViewCommonUtil;
import kd.bos.mservice.abishared.ai.listmeta.data.EmbeddingNecessaryHelper;
import kd.bos.mservice.abishared.ai.listmeta.data.ListDataExtractTask;
import kd.bos.mservice.abishared.ai.listmeta.handler.IReceiveHandler;
import kd.bos.mservice.abishared.ai.listmeta.handler.ReceiveHandlerFactory;
import kd.bos.mservice.abishared.ai.listmeta.model.EntityInfo;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;

public class ListMetaReceiveTask implements Runnable {
    private UserContext userContext;
    private String pageId;
    private Map<String, Object> params;

    public ListMetaReceiveTask(UserContext userContext, String pageId, Map<String, Object> params) {
        this.userContext = userContext;
        this.pageId = pageId;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            // This must come first, because the later steps create a new IntegratedUserContext on
            // this worker thread instead of using the captured one.
            userContext.restore();
            LogUtil.info("receive meta pageId=" + pageId);
            ListMeta listMeta = receiveColumns(params);
            // The metadata is cached before extraction, so it can be read even when extraction is
            // skipped or fails.
            MetaIOHelper.writeOut(listMeta, pageId);
            extractAndEmbeddingData(listMeta, pageId);
        } catch (Throwable e) {
            LogUtil.error(e);
        }
    }

    /**
     * Expects params to hold a "columns" list and an "entryentities" list of EntryEntityDto. If
     * either key is missing, the size call throws, and run catches and logs the error.
     */
    public ListMeta receiveColumns(Map<String, Object> params) {
        List<Object> columns = (List<Object>) params.get("columns");
        List<ListField> listFields = new ArrayList<ListField>(columns.size());
        ListMeta listMeta = new ListMeta();

        for (Object column : columns) {
            // Entries that are not maps are skipped silently.
            if (column instanceof Map) {
                //对每个列元数据做处理
                Map<String, Object> col = (Map<String, Object>) column;
                // A column is dropped when it is hidden, when no handler accepts it, or when its
                // handler returns null.
                if (!isColumnVisible(col)) {
                    continue;
                }

                IReceiveHandler handler = ReceiveHandlerFactory.getHandler(col);
                if (handler == null) {
                    continue;
                }

                ListField listField = handler.handle(col);
                if (listField != null) {
                    listFields.add(listField);
                }
            }
        }

        listMeta.setFields(listFields);

        List<EntryEntityDto> entryEntityDtos = (List<EntryEntityDto>) params.get("entryentities");
        // Each entry entity keeps only its key, parent key and primary key field name.
        List<EntityInfo> entityInfos = new ArrayList<EntityInfo>(entryEntityDtos.size());
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            EntityInfo entityInfo = new EntityInfo();
            entityInfo.setEntityId(entryEntityDto.getKey());
            entityInfo.setParentId(entryEntityDto.getParentKey());
            entityInfo.setPkFieldName(entryEntityDto.getPkFieldName());
            entityInfos.add(entityInfo);
        }
        listMeta.setEntityInfos(entityInfos);

        return listMeta;
    }

    private void extractAndEmbeddingData(ListMeta listMeta, String pageId) {
        // Extraction is skipped unless embedding is on and EmbeddingNecessaryHelper reports the
        // page as needing it. The task is run directly, not submitted to a pool.
        if (EmbeddingHelper.embeddingAvailable() && EmbeddingNecessaryHelper.isNecessary(pageId)) {
            ListDataExtractTask task = new ListDataExtractTask(new IntegratedUserContext(), listMeta, pageId);
            task.run();
        }
    }

    /**
     * A column without an Integer "vi" value counts as visible. Otherwise ViewCommonUtil decides
     * from that value, with the fixed flags true and false.
     */
    private boolean isColumnVisible(Map<String, Object> col) {
        Object visible = col.get("vi");
        if (visible instanceof Integer) {
            return ViewCommonUtil.getListColumnVisible(true, false, (Integer) visible);
        }
        return true;
    }
}
