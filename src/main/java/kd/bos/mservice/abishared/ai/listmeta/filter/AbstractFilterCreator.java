/*
 * Defines the single contract used here: turn a list field, a comparison type and raw string
 * values into one ListFilter.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

public abstract class AbstractFilterCreator {

	public abstract ListFilter createFilter(ListField listField, CompareTypeEnum compareType, List<String> values);
}
