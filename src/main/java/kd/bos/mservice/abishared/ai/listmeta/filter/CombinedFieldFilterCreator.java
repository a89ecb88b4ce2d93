/*
 * Builds a combined field's filter by delegating to the creator for its filter child, then
 * labelling the result with the combined field's own name.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.listmeta.model.CombinedField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

/**
 * 组合字段的过滤
 */
public class CombinedFieldFilterCreator extends AbstractFilterCreator {

	@Override
	public ListFilter createFilter(ListField listField, CompareTypeEnum compareTypeEnum, List<String> values) {
		CombinedField combinedField = (CombinedField) listField;
		ListField filterChild = combinedField.getFilterChild();
		AbstractFilterCreator childFilterCreator = FilterCreatorFactory.createFilterCreator(filterChild);
		// A child type the factory does not recognize yields a bare, unfilled ListFilter.
		if (childFilterCreator == null) {
			return new ListFilter();
		}
		ListFilter childFilter = childFilterCreator.createFilter(filterChild, compareTypeEnum, values);
		// The child's filter now carries the combined field's name instead of the child's.
		childFilter.setFieldName(combinedField.getFieldName());
		return childFilter;
	}
}
