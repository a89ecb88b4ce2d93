// Stand-in for the host's open list pages (field-key maps and filters kept in memory).
package kd.bos.servicehelper.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.filter.CompareTypeEnum;

/**
 * The list pages open in this JVM. Each page keeps its app id, its field-key map (list field name
 * to entity field name) and its current filters (field name to compare id and values). The state
 * is static, so every instance sees the same pages.
 */
public class QingEmbeddedAIService {

    private static final Map<String, Page> PAGES = new ConcurrentHashMap<>();

    /**
     * Opens (or reopens) a page with no filters.
     */
    public static void openPage(String pageId, String appId, Map<String, String> fieldKeyMap) {
        Map<String, String> keys = fieldKeyMap == null ? new HashMap<String, String>() : fieldKeyMap;
        PAGES.put(pageId, new Page(appId, new HashMap<>(keys)));
    }

    /**
     * The app of an open page, or null when the page is not open.
     */
    public static String getPageAppId(String pageId) {
        Page page = pageId == null ? null : PAGES.get(pageId);
        return page == null ? null : page.appId;
    }

    public Boolean isListFilterExist(String pageId) {
        Page page = page(pageId);
        synchronized (page) {
            return !page.filters.isEmpty();
        }
    }

    public Map<String, String> getFieldKeyMap(String pageId) {
        return new HashMap<>(page(pageId).fieldKeyMap);
    }

    /**
     * Each map holds "fieldName", "compare" (a list with one compare id) and "value". An empty
     * compare list removes the field's filter. With clearFilter every earlier filter goes first.
     */
    public void setListFilter(String pageId, List<Map<String, Object>> filters, Boolean clearFilter) {
        Page page = page(pageId);
        synchronized (page) {
            if (Boolean.TRUE.equals(clearFilter)) {
                page.filters.clear();
            }
            for (Map<String, Object> filter : filters) {
                String fieldName = (String) filter.get("fieldName");
                List<?> compare = (List<?>) filter.get("compare");
                if (compare == null || compare.isEmpty()) {
                    page.filters.remove(fieldName);
                } else {
                    page.filters.put(fieldName, new Filter(String.valueOf(compare.get(0)), toStrings(filter.get("value"))));
                }
            }
        }
    }

    public void clearListFilter(String pageId) {
        Page page = page(pageId);
        synchronized (page) {
            page.filters.clear();
        }
    }

    /**
     * True when every given filter ("FieldName", "Compare" as the enum, "Value") is the page's
     * current filter of that field. Infos without a field name or compare type are skipped, as
     * they are never sent.
     */
    public Boolean isFilterApplied(String pageId, List<Map<String, Object>> filterInfos) {
        Page page = page(pageId);
        synchronized (page) {
            for (Map<String, Object> info : filterInfos) {
                String fieldName = (String) info.get("FieldName");
                CompareTypeEnum compare = (CompareTypeEnum) info.get("Compare");
                if (fieldName == null || fieldName.isEmpty() || compare == null) {
                    continue;
                }
                Filter current = page.filters.get(fieldName);
                if (current == null || !current.compareId.equals(compare.getId())
                        || !current.values.equals(toStrings(info.get("Value")))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static Page page(String pageId) {
        Page page = pageId == null ? null : PAGES.get(pageId);
        if (page == null) {
            throw new IllegalStateException("list page is not open: " + pageId);
        }
        return page;
    }

    private static List<String> toStrings(Object values) {
        if (values == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (Object value : (List<?>) values) {
            result.add(value == null ? null : value.toString());
        }
        return result;
    }

    private static class Page {
        private final String appId;
        private final Map<String, String> fieldKeyMap;
        private final Map<String, Filter> filters = new LinkedHashMap<>();

        private Page(String appId, Map<String, String> fieldKeyMap) {
            this.appId = appId;
            this.fieldKeyMap = fieldKeyMap;
        }
    }

    private static class Filter {
        private final String compareId;
        private final List<String> values;

        private Filter(String compareId, List<String> values) {
            this.compareId = compareId;
            this.values = values;
        }
    }
}
