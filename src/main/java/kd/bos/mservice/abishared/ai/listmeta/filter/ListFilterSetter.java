/*
 * Resolves field aliases of a list page to filter objects and pushes them to the page through the
 * BOS service QingEmbeddedAIService. createFilter builds one ListFilter via FilterCreatorFactory;
 * the setListFilter overloads turn filters into maps of fieldName, compare and value, send them,
 * then poll isFilterApplied until the page reports success or the checks run out. Clearing sends
 * either clearListFilter or setListFilter entries whose compare and value lists are empty. Every
 * call is routed by the app id read from the page's form view in the current session.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.IFormView;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 设置列表过滤器
 */
public class ListFilterSetter {

	/**
	 * With a 500 ms sleep after each failed check, a wait that never succeeds lasts about 20
	 * seconds.
	 */
	private static final int MAX_CHECK_FILTER_COUNT = 40;

	/**
	 * Resolves the alias to a list field and lets the matching creator build the filter; an
	 * unknown alias, an unsupported field type or any exception (logged) yields a bare ListFilter.
	 */
	public static ListFilter createFilter(String pageId, String alias, CompareTypeEnum compareTypeEnum, List<String> values) {
		try {
			ListField listField = ListMetaGetter.getListFieldByAlias(pageId, alias);
			if (listField == null) {
				return new ListFilter();
			}
			AbstractFilterCreator creator = FilterCreatorFactory.createFilterCreator(listField);
			if (creator != null) {
				return creator.createFilter(listField, compareTypeEnum, values);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return new ListFilter();
	}

	/**
	 * 设置列表过滤器
	 *
	 * @param pageId
	 * @param filters
	 * @param clearFilter
	 */
	public static void setListFilter(String pageId, List<ListFilter> filters, boolean clearFilter) {
		if (CollectionUtils.isEmpty(filters)) {
			return;
		}
		// The view's show parameter supplies the app id that routes the service call to the page's
		// application.
		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
		String appId = formView.getFormShowParameter().getAppId();
		// clearFilter is passed through unchanged; filters lacking a field name or compare type
		// are dropped by convertToFilterParam before sending.
		DispatchServiceHelper.invokeBOSService(appId, "QingEmbeddedAIService", "setListFilter", new Object[]{pageId, convertToFilterParam(filters), clearFilter});

		// 等待过滤生效
		waitForFilterApplied(appId, pageId, filters);
	}

	/**
	 * 设置列表过滤器
	 *
	 * @param pageId
	 * @param filters
	 * @param fieldAliasNeedClear
	 */
	public static void setListFilter(String pageId, List<ListFilter> filters, List<String> fieldAliasNeedClear) {
		if (CollectionUtils.isEmpty(filters)) {
			return;
		}
		// Each alias to clear is resolved to a field; a field that already has a filter in this
		// call keeps it, and only the rest get an empty entry. For example, clearing amount and
		// status while filtering amount sends amount's filter plus an empty status entry.
		List<ListField> fields = ListMetaGetter.getListFieldByAlias(pageId, fieldAliasNeedClear);
		List<Map<String, Object>> filterParams = convertToFilterParam(filters);
		if (CollectionUtils.isNotEmpty(fields)) {
			List<String> fieldNames = new ArrayList<>(fields.size());
			for (ListField listField : fields) {
				boolean filterExist = false;
				String fieldName = listField.getFieldName();
				for (Map<String, Object> filterParam : filterParams) {
					if (fieldName.equals(filterParam.get("fieldName"))) {
						filterExist = true;
						break;
					}
				}
				if (!filterExist) {
					fieldNames.add(fieldName);
				}
			}
			filterParams.addAll(generateEmptyFilterParam(fieldNames));
		}

		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
		String appId = formView.getFormShowParameter().getAppId();
		// Sent with clearFilter false; the wait below checks only the given filters, not the
		// cleared fields.
		DispatchServiceHelper.invokeBOSService(appId, "QingEmbeddedAIService", "setListFilter", new Object[]{pageId, filterParams, false});

		// 等待过滤生效
		waitForFilterApplied(appId, pageId, filters);
	}

	/**
	 * 清空列表全部过滤字段
	 *
	 * @param pageId
	 */
	public static void clearListFilter(String pageId) {
		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
		String appId = formView.getFormShowParameter().getAppId();
		DispatchServiceHelper.invokeBOSService(appId, "QingEmbeddedAIService", "clearListFilter", new Object[]{pageId});
	}

	/**
	 * 清空列表指定过滤字段
	 *
	 * @param pageId
	 * @param fieldAlias
	 */
	public static void clearListFilter(String pageId, List<String> fieldAlias) {
		// Aliases that resolve to no field mean no service call at all; unlike setListFilter,
		// nothing waits for the clear to take effect.
		List<ListField> fields = ListMetaGetter.getListFieldByAlias(pageId, fieldAlias);
		if (CollectionUtils.isEmpty(fields)) {
			return;
		}
		List<String> fieldNames = new ArrayList<>(fields.size());
		for (ListField listField : fields) {
			fieldNames.add(listField.getFieldName());
		}

		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
		String appId = formView.getFormShowParameter().getAppId();
		List<Map<String, Object>> emptyFilterParam = generateEmptyFilterParam(fieldNames);
		DispatchServiceHelper.invokeBOSService(appId, "QingEmbeddedAIService", "setListFilter", new Object[]{pageId, emptyFilterParam, false});
	}

	/**
	 * Each map holds fieldName, a one-element compare list with the enum's id, and the filter's
	 * values as they are. Filters with an empty field name or no compare type are skipped, so the
	 * result can be shorter than the input.
	 */
	private static List<Map<String, Object>> convertToFilterParam(List<ListFilter> filters) {
		List<Map<String, Object>> fieldFilters = new ArrayList<>(filters.size());
		for (ListFilter filter : filters) {
			String fieldName = filter.getFieldName();
			CompareTypeEnum compareTypeEnum = filter.getCompareTypeEnum();
			if (StringUtils.isEmpty(fieldName) || compareTypeEnum == null) {
				continue;
			}
			Map<String, Object> fieldFilter = new HashMap<>();
			fieldFilter.put("fieldName", fieldName);
			List<String> compareType = new ArrayList<>();
			compareType.add(compareTypeEnum.getId());
			fieldFilter.put("compare", compareType);
			fieldFilter.put("value", filter.getValues());
			fieldFilters.add(fieldFilter);
		}
		return fieldFilters;
	}

	/**
	 * A map with empty compare and value lists is the entry this class sends to clear one field's
	 * filter; null or empty names give an empty list.
	 */
	private static List<Map<String, Object>> generateEmptyFilterParam(List<String> fieldNames) {
		List<Map<String, Object>> emptyFilters = new ArrayList<>(10);
		if (CollectionUtils.isEmpty(fieldNames)) {
			return emptyFilters;
		}
		for (String fieldName : fieldNames) {
			Map<String, Object> fieldFilter = new HashMap<>();
			fieldFilter.put("fieldName", fieldName);
			fieldFilter.put("compare", new ArrayList<>());
			fieldFilter.put("value", new ArrayList<>());
			emptyFilters.add(fieldFilter);
		}
		return emptyFilters;
	}

	/**
	 * Builds the isFilterApplied payload with capitalized keys and the enum object itself rather
	 * than its id, and without the skipping done by convertToFilterParam.
	 */
	private static List<Map<String, Object>> convertFilterToFilterInfo(List<ListFilter> filters) {
		List<Map<String, Object>> filterInfos = new ArrayList<>(10);
		for (ListFilter filter : filters) {
			Map<String, Object> oneFilterInfo = new HashMap<>();
			oneFilterInfo.put("FieldName", filter.getFieldName());
			oneFilterInfo.put("Compare", filter.getCompareTypeEnum());
			oneFilterInfo.put("Value", filter.getValues());
			filterInfos.add(oneFilterInfo);
		}
		return filterInfos;
	}

	/**
	 * Blocks the caller. Only a Boolean TRUE result counts as applied. If it never arrives, the
	 * loop ends silently after 40 checks. An interrupt is logged and ends the wait, and the thread
	 * stays interrupted.
	 */
	private static void waitForFilterApplied(String appId, String pageId, List<ListFilter> filters) {
		boolean filterApplied = false;
		int count = 0;
		while (!filterApplied && (count++ < MAX_CHECK_FILTER_COUNT)) {
			// The check payload is rebuilt from the same filters on every pass.
			Object result = DispatchServiceHelper.invokeBOSService(appId, "QingEmbeddedAIService", "isFilterApplied", new Object[]{pageId, convertFilterToFilterInfo(filters)});
			filterApplied = Boolean.TRUE.equals(result);
			if (!filterApplied) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LogUtil.error(e);
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
