/*
 * Builds prompt text that describes a list page's fields for an AI question, using the list
 * metadata cached for each page. getMetaPrompt loads that metadata through MetaIOHelper and
 * appends the metadata's own prompt form. It then adds dimension member lines: first the
 * metadata's enum values, then the values that ListDataGetter finds relevant to the question when
 * embedding is available. Each field's values become one line of the form alias: v1、v2. The class
 * also offers alias lookups on the same metadata and a remote check of whether the list has a
 * filter.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.common.i18n.untrans.QingConstellationUntrans;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.mservice.abishared.ai.listmeta.data.ListDataGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ListMetaGetter {

    /**
     * Returns an empty string rather than null when no metadata is cached for the page, so callers
     * can append the result directly.
     */
    public static String getMetaPrompt(String pageId, String question) {
        ListMeta listMeta = getMeta(pageId);
        if (listMeta == null) {
            return ""; //如果没有元信息，返回空
        }

        StringBuilder sb = new StringBuilder();
        sb.append(listMeta.toPrompt());
        // Member values follow the metadata prompt, and the whole prompt is logged together with
        // the question before it is returned.
        sb.append(getDimMemberPrompt(listMeta, question));

        StringBuilder log = new StringBuilder();
        log.append("get meta prompt pageId=");
        log.append(pageId);
        log.append("\n");
        log.append(sb);
        log.append("\n");
        log.append("question:");
        log.append(question);
        LogUtil.info(log.toString());

        return sb.toString();
    }

    /**
     * Enum values come first and embedding results second. A failure in the embedding search is
     * logged and swallowed, so the enum part is still returned.
     */
    public static String getDimMemberPrompt(ListMeta listMeta, String question) {
        StringBuilder sb = new StringBuilder();

        //add the enum values
        sb.append(getDimensionMemberPrompt(listMeta));

        //add embedding values
        long embeddingStart = new Date().getTime();
        // Stays null when the embedding step throws, which keeps the cost line out of the log.
        Long embeddingTime = null;
        try {
            sb.append(getEmbeddingFieldsPrompt(question, listMeta));
            embeddingTime = new Date().getTime() - embeddingStart;
        } catch (Exception e) {
            LogUtil.error(e);
        }
        StringBuilder log = new StringBuilder();
        log.append("qing search dim member result:");
        log.append(sb);
        log.append("\n");
        log.append("question:");
        log.append(question);

        if (embeddingTime != null) {
            log.append("qing embedded ai search embedding cost:");
            log.append(embeddingTime);
            log.append("\n");
        }
        LogUtil.info(log.toString());

        return sb.toString();
    }

    /**
     * Returns null when the session records no file for this page. A read failure returns an empty
     * ListMeta instead.
     */
    public static ListMeta getMeta(String pageId) {
        return MetaIOHelper.getMeta(pageId);
    }

    /**
     * Scans the fields in order and returns the first one whose alias equals the given alias.
     * Returns null when the metadata, the fields or a match is missing.
     */
    public static ListField getListFieldByAlias(String pageId, String alias) {
        ListMeta listMeta = getMeta(pageId);
        if (listMeta == null) {
            return null;
        }
        List<ListField> listFields = listMeta.getFields();
        if (CollectionUtils.isEmpty(listFields)) {
            return null;
        }

        for (ListField listField : listFields) {
            if (listField.getAlias().equals(alias)) {
                return listField;
            }
        }

        return null;
    }

    /**
     * Never returns null; an empty list comes back when the metadata, the fields or the aliases
     * are missing. Results follow the metadata's field order, not the order of aliasList, and an
     * alias listed twice adds the same field twice.
     */
    public static List<ListField> getListFieldByAlias(String pageId, List<String> aliasList) {
        List<ListField> result = new ArrayList<ListField>(10);
        ListMeta listMeta = getMeta(pageId);
        if (listMeta == null) {
            return result;
        }
        List<ListField> listFields = listMeta.getFields();
        if (CollectionUtils.isEmpty(listFields) || CollectionUtils.isEmpty(aliasList)) {
            return result;
        }

        for (ListField listField : listFields) {
            for (String oneFieldAlias : aliasList) {
                if (listField.getAlias().equals(oneFieldAlias)) {
                    result.add(listField);
                }
            }
        }

        return result;
    }

    /**
     * 判断列表是否存在过滤；获取失败时视为存在
     * @param pageId pageId
     * @return boolean
     */
    public static boolean isListFilterExist(String pageId) {
        try {
            // Takes the app id from the page's current view so that the check is dispatched to
            // that app's service.
            final IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
            String listAppId = formView.getFormShowParameter().getAppId();
            Object result = DispatchServiceHelper.invokeBOSService(listAppId, "QingEmbeddedAIService", "isListFilterExist", new Object[] {pageId});

            // Only an explicit Boolean.FALSE means there is no filter. Null or any other result
            // counts as a filter existing.
            return !Boolean.FALSE.equals(result);
        } catch (Throwable e) {
            LogUtil.error("Embedded ai get list filter failed, pageId=" + pageId, e);
            // Because Throwable is caught, a missing view and a failed remote call both give true.
            return true;
        }
    }

    /**
     * Returns empty when no value list has entries, so the prefix header is written only when at
     * least one value line follows it.
     */
    private static String getDimensionMemberPrompt(ListMeta listMeta) {
        String valuesPrompt = getEnumValuesPrompt(listMeta);
        if (StringUtils.isEmpty(valuesPrompt)) {
            return "";
        }
        // The prefix constant sits on its own line ahead of the value lines.
        StringBuilder sb = new StringBuilder(QingConstellationUntrans.LIST_META_DIM_MEMBER_PREFIX);
        sb.append("\n");
        sb.append(valuesPrompt);
        return sb.toString();
    }

    private static String getEnumValuesPrompt(ListMeta listMeta) {
        Map<String, List<String>> enumValues = listMeta.getEnumValues();
        if (enumValues == null || enumValues.isEmpty()) {
            return "";
        }

        return getFieldValuePrompt(enumValues);
    }

    /**
     * Returns empty without searching when embedding is unavailable. Unlike the enum part, the
     * relevance results get no prefix header.
     */
    private static String getEmbeddingFieldsPrompt(String queryText, ListMeta listMeta) {
        if (!EmbeddingHelper.embeddingAvailable()) {
            return "";
        }

        Map<String, List<String>> relevant = ListDataGetter.findRelevant(queryText, listMeta);
        return getFieldValuePrompt(relevant);
    }

    /**
     * Writes one newline-terminated line for each alias whose value list is non-empty, in the
     * map's iteration order. A null or empty map gives an empty string.
     */
    private static String getFieldValuePrompt(Map<String, List<String>> aliasValueMap) {
        if (aliasValueMap == null || aliasValueMap.isEmpty()) {
            return "";
        }

        Set<Entry<String, List<String>>> entrySet = aliasValueMap.entrySet();
        Iterator<Entry<String, List<String>>> iterator = entrySet.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            Entry<String, List<String>> entry = iterator.next();
            List<String> values = entry.getValue();

            if (CollectionUtils.isEmpty(values)) {
                continue;
            }

            sb.append(getFieldValuePrompt(entry.getKey(), values));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Joins the values with the ideographic comma and adds no trailing separator. For example,
     * alias Status with values [A, B, C] gives Status: A、B、C.
     */
    private static String getFieldValuePrompt(String fieldAlias, List<String> values) {
        StringBuilder sb = new StringBuilder();
        sb.append(fieldAlias);
        sb.append(": ");
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i < values.size() - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

}
