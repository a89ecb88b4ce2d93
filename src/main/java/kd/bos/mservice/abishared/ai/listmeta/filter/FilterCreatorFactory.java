/*
 * Picks a filter creator by the field's runtime type, checking combined fields before normal ones;
 * any other type, or null, gets null, which callers test for.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import kd.bos.mservice.abishared.ai.listmeta.model.CombinedField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.NormalListField;

public class FilterCreatorFactory {

	public static AbstractFilterCreator createFilterCreator(ListField listField) {
		if (listField instanceof CombinedField) {
			return new CombinedFieldFilterCreator();
		} else if (listField instanceof NormalListField) {
			return new NormalFieldFilterCreator();
		}
		return null;
	}
}
