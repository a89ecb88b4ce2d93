/*
 * Builds a ListFilter for a plain list field in one of two ways. If the field has enum values and
 * values were given, the values are read as enum names and turned into an IN filter over the
 * matching stored values, or over the remaining ones for negative comparisons. Otherwise the
 * requested comparison is matched against the field's metadata filters, exactly or via a
 * specialized variant, then via a group of similar comparisons, and the metadata's own type is
 * used. Date-only values of datetime fields are padded to seconds, and a metadata default fills in
 * missing values.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMetaFilter;
import kd.bos.mservice.abishared.ai.listmeta.model.NormalListField;

public class NormalFieldFilterCreator extends AbstractFilterCreator {

	/**
	 * Four groups of comparisons with close meaning, filled once in the static block; within a
	 * group the array order is the fallback order, and no type appears in two groups.
	 */
	private static List<CompareTypeEnum[]> COMPARE_GROUP_LIST = new ArrayList<>();

	static {
		// 相同语义的过滤类型，放到同一个数组中，降级调用时用
		CompareTypeEnum[] EQUAL_GROUP = new CompareTypeEnum[]{CompareTypeEnum.IN, CompareTypeEnum.LIKE, CompareTypeEnum.EQUAL};
		CompareTypeEnum[] NOT_EQUAL_GROUP = new CompareTypeEnum[]{CompareTypeEnum.NOTIN, CompareTypeEnum.NOTLIKE, CompareTypeEnum.NOTEQUAL};
		CompareTypeEnum[] GREATER_GROUP = new CompareTypeEnum[]{CompareTypeEnum.GREATER, CompareTypeEnum.GREATEROREQUAL};
		CompareTypeEnum[] LESS_GROUP = new CompareTypeEnum[]{CompareTypeEnum.LESS, CompareTypeEnum.LESSOREQUAL};
		COMPARE_GROUP_LIST.add(EQUAL_GROUP);
		COMPARE_GROUP_LIST.add(NOT_EQUAL_GROUP);
		COMPARE_GROUP_LIST.add(GREATER_GROUP);
		COMPARE_GROUP_LIST.add(LESS_GROUP);
	}

	@Override
	public ListFilter createFilter(ListField listField, CompareTypeEnum compareTypeEnum, List<String> values) {
		// The factory hands this creator only NormalListField instances, so the cast holds on that
		// path.
		NormalListField normalListField = (NormalListField) listField;
		ListFilter listFilter = new ListFilter();
		listFilter.setFieldName(listField.getFieldName());
		// 枚举类值的映射
		if (CollectionUtils.isNotEmpty(normalListField.getEnumValues()) && CollectionUtils.isNotEmpty(values)) {
			// 枚举类字段的过滤，需要将过滤枚举名映射成过滤枚举值
			compareTypeEnum = getEnumCompareType(compareTypeEnum);
			// Collected in the field's enum order; names matching no enum value are dropped, so an
			// IN naming no known value yields an empty list.
			List<String> enumFilterValues = new ArrayList<>();
			for (NormalListField.EnumValue enumValue : normalListField.getEnumValues()) {
				if (compareTypeEnum == CompareTypeEnum.IN) {
					if (values.contains(enumValue.getName())) {
						// 只添加包含名字的值
						enumFilterValues.add(enumValue.getValue());
					}
				} else {
					// 排除包含名字的值
					if (!values.contains(enumValue.getName())) {
						// 不包含当前名字的其他枚举值参与过滤
						enumFilterValues.add(enumValue.getValue());
					}
				}
			}
			// Negation becomes a positive IN over the complement. Example: enums A→1, B→2, C→3
			// with NOTEQUAL and values [A] map to NOTIN, collect 2 and 3, and send IN [2, 3].
			compareTypeEnum = CompareTypeEnum.IN;
			values = enumFilterValues;
		} else {
			// 其他过滤：检查元数据是否支持该过滤类型，如不支持则需要降级到另一种过滤类型
			ListMetaFilter listMetaFilter = getSupportMetaFilter(normalListField, compareTypeEnum);
			// Example: EQUAL on a field whose metadata offers only IN finds no exact or variant
			// match, so the EQUAL group is tried in the order IN, LIKE, EQUAL and IN is taken.
			if (listMetaFilter == null) {
				// 没有找到可用的过滤类型
				listMetaFilter = findMostRelevantFilter(compareTypeEnum, normalListField);
			}
			// Reached when both matching steps fail, e.g. BETWEEN on a field without BETWEEN or
			// NUMBERBETWEEN support, since BETWEEN belongs to no group.
			if (listMetaFilter == null) {
				LogUtil.error("Embedded AI analysis field " + listField.getFieldName() + " not support filter:" + compareTypeEnum.name());
				return new ListFilter();
			}
			// 元数据中的过滤类型
			compareTypeEnum = listMetaFilter.getCompareTypeEnum();
			if ("datetime".equals(normalListField.getEditorType()) && CollectionUtils.isNotEmpty(values)) {
				// 日期格式补全到秒
				for (int i = 0; i < values.size(); i++) {
					String value = values.get(i);
					// A value of at most ten characters counts as date-only. With two or more
					// values, the last one gets the end of its day and all earlier ones the start;
					// a single value gets the start, since i > 0 fails. The padding writes into
					// the caller's list.
					if (StringUtils.isNotEmpty(value) && value.length() <= "1997-01-01".length()) {
						// 日期格式，未补全到秒
						if (i == (values.size() - 1) && i > 0) {
							// 最后一个参数，补全到当天最后一秒
							values.set(i, value + " 23:59:59");
						} else {
							// 其他时间参数，补全到当天第一秒
							values.set(i, value + " 00:00:00");
						}
					}
				}
			}
			// With no caller values, a non-empty default value carried by the metadata filter
			// becomes the single value.
			if (CollectionUtils.isEmpty(values) && StringUtils.isNotEmpty(listMetaFilter.getValue())) {
				// 如果没有新的values 则使用元数据中的过滤值
				values = new ArrayList<>(1);
				values.add(listMetaFilter.getValue());
			}
		}
		listFilter.setCompareTypeEnum(compareTypeEnum);
		listFilter.setValues(values);
		return listFilter;
	}

	/**
	 * 获取元数据支持的过滤，未找到时返回空
	 *
	 * @param listField
	 * @param compareTypeEnum
	 * @return
	 */
	private ListMetaFilter getSupportMetaFilter(NormalListField listField, CompareTypeEnum compareTypeEnum) {
		// Returns the first metadata filter, in metadata order, that isEqual accepts; no metadata
		// filters means null.
		List<ListMetaFilter> supportFilters = listField.getMetaFilters();
		if (CollectionUtils.isNotEmpty(supportFilters)) {
			for (ListMetaFilter supportFilter : supportFilters) {
				if (isEqual(compareTypeEnum, supportFilter.getCompareTypeEnum())) {
					return supportFilter;
				}
			}
		}
		return null;
	}

	/**
	 * 找到和输入的过滤类型，语义接近的过滤类型，用于无法找到完全匹配的过滤类型时的降级处理
	 *
	 * @param compareTypeEnum
	 * @param listField
	 * @return
	 */
	private ListMetaFilter findMostRelevantFilter(CompareTypeEnum compareTypeEnum, NormalListField listField) {
		// Group members are tried in array order, the requested type included, and the first
		// supported one wins; types outside all groups get null at once.
		CompareTypeEnum[] similarGroup = getSimilarGroup(compareTypeEnum);
		if (similarGroup == null) {
			return null;
		}
		for (CompareTypeEnum similarType : similarGroup) {
			ListMetaFilter listMetaFilter = getSupportMetaFilter(listField, similarType);
			if (listMetaFilter != null) {
				return listMetaFilter;
			}
		}
		return null;
	}

	/**
	 * 映射枚举字段的过滤类型
	 *
	 * @param compareTypeEnum
	 * @return
	 */
	private CompareTypeEnum getEnumCompareType(CompareTypeEnum compareTypeEnum) {
		// Every negative variant maps to NOTIN; all others, including ISNULL and GREATER, fall
		// through to IN.
		switch (compareTypeEnum) {
			case NOTIN:
			case ORGNOTIN:
			case CHECKBOXNOTIN:
			case ITEMCLASSNOTIN:
			case NOTEQUAL:
			case ORGNOTEQUAL:
			case ITEMCLASSNOTEQUALS:
			case FIELDNOTEQUAL:
			case CHECKBOXNOTEQUAL:
			case NOTLIKE:
			case ITEMCLASSNOTLIKE: {
				return CompareTypeEnum.NOTIN;
			}
		}
		return CompareTypeEnum.IN;
	}

	private CompareTypeEnum[] getSimilarGroup(CompareTypeEnum compareTypeEnum) {
		for (CompareTypeEnum[] group : COMPARE_GROUP_LIST) {
			for (CompareTypeEnum typeInGroup : group) {
				if (compareTypeEnum == typeInGroup) {
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * One-directional: the first argument is a generic type and the second may be one of its
	 * specialized variants, so isEqual(IN, ORGIN) is true but isEqual(ORGIN, IN) is false.
	 * Unlisted types match only themselves.
	 */
	private boolean isEqual(CompareTypeEnum one, CompareTypeEnum another) {
		if (one == another) {
			return true;
		}
		switch (one) {
			case NOTIN: {
				return another == CompareTypeEnum.ORGNOTIN || another == CompareTypeEnum.CHECKBOXNOTIN || another == CompareTypeEnum.ITEMCLASSNOTIN;
			}
			case NOTEQUAL: {
				return another == CompareTypeEnum.ORGNOTEQUAL || another == CompareTypeEnum.ITEMCLASSNOTEQUALS || another == CompareTypeEnum.FIELDNOTEQUAL || another == CompareTypeEnum.CHECKBOXNOTEQUAL;
			}
			case NOTLIKE: {
				return another == CompareTypeEnum.ITEMCLASSNOTLIKE;
			}
			case IN: {
				return another == CompareTypeEnum.ORGIN || another == CompareTypeEnum.CHECKBOXIN || another == CompareTypeEnum.ITEMCLASSIN;
			}
			case EQUAL: {
				return another == CompareTypeEnum.ORGEQUAL || another == CompareTypeEnum.ITEMCLASSEQUALS || another == CompareTypeEnum.FIELDEQUAL || another == CompareTypeEnum.CHECKBOXEQUAL;
			}
			case ISNULL: {
				return another == CompareTypeEnum.COMBOBOXISNULL || another == CompareTypeEnum.ITEMCLASSISNULL;
			}
			case ISNOTNULL: {
				return another == CompareTypeEnum.COMBOBOXISNOTNULL || another == CompareTypeEnum.ITEMCLASSISNOTNULL;
			}
			case LIKE: {
				return another == CompareTypeEnum.MULTICOMBOBOXLIKE || another == CompareTypeEnum.ITEMCLASSLIKE;
			}
			case LEFTLIKE: {
				return another == CompareTypeEnum.ITEMCLASSLIFTLIKE;
			}
			case RIGHTLIKE: {
				return another == CompareTypeEnum.ITEMCLASSRIGHTLIKE;
			}
			// GREATER and GREATEROREQUAL stay distinct here; only the group fallback treats them
			// as similar.
			case GREATER: {
				return another == CompareTypeEnum.FIELDGREATER || another == CompareTypeEnum.ITEMCLASSGREATER;
			}
			case LESS: {
				return another == CompareTypeEnum.ITEMCLASSLESS;
			}
			case GREATEROREQUAL: {
				return another == CompareTypeEnum.FIELDGREATEROREQUAL || another == CompareTypeEnum.ITEMCLASSGREATEROREQUAL;
			}
			case LESSOREQUAL: {
				return another == CompareTypeEnum.ITEMCLASSLESSOREQUAL;
			}
			case BETWEEN:
				return another == CompareTypeEnum.NUMBERBETWEEN;
		}
		return false;
	}
}
