/*
 * One filter option for a list field: the comparison kind and its value, filled by
 * NormalFieldReceiveHandler from a ListColumnCompareType.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import kd.bos.entity.filter.CompareTypeEnum;

public class ListMetaFilter {
  private CompareTypeEnum compareTypeEnum;
  private String value;

  public CompareTypeEnum getCompareTypeEnum() {
    return compareTypeEnum;
  }

  public void setCompareTypeEnum(CompareTypeEnum compareTypeEnum) {
    this.compareTypeEnum = compareTypeEnum;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
