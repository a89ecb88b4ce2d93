/*
 * Translates between list column names and entity field names for one list page, using a map
 * fetched from a service of the page's app. Call init first. If init fails or the service returns
 * anything other than a Map, both lookups return their argument unchanged.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

import com.kingdee.abi.util.LogUtil;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

// 列表字段名与实体字段名之间的映射
public class ListFieldNameHelper {

    private Map<String, String> fieldNameMap;

    public void init(String pageId) {
        try {
            // Needs a live view for pageId in the current session. Any failure here, including a
            // missing view, is logged and leaves the map null.
            IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);

            String listAppId = formView.getFormShowParameter().getAppId();

            // 通过服务获取列表字段名到实体字段名的映射
            Object result = DispatchServiceHelper.invokeBOSService(listAppId, "QingEmbeddedAIService", "getFieldKeyMap",
                new Object[] {pageId});
            if (result instanceof Map) {
                // Unchecked cast: entries are taken to map list field names to entity field names.
                this.fieldNameMap = (Map<String, String>)result;
            }
        } catch (Throwable e) {
            LogUtil.error(e);
        }
    }

    /**
     * 根据列表字段名取得对应的实体字段名，找不到时返回列表字段名
     */
    public String getEntityFieldName(String listFieldName) {
        if (fieldNameMap == null) {
            return listFieldName;
        }

        String entityFieldName = fieldNameMap.get(listFieldName);

        return entityFieldName == null ? listFieldName : entityFieldName;
    }

    /**
     * 根据实体字段名找到对应的列表字段名，找不到时返回实体字段名
     */
    public String getListFieldName(String entityFieldName) {
        if (fieldNameMap == null) {
            return entityFieldName;
        }

        // Scans all entries and returns the first key whose value matches. If several list fields
        // map to one entity field, which key is returned depends on the map's iteration order.
        Set<Entry<String, String>> entrySet = fieldNameMap.entrySet();
        for (Entry<String, String> entry : entrySet) {
            if (entityFieldName.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return entityFieldName;
    }

}
