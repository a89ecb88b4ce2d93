/*
 * Shared helpers for handlers that copy a column map's header, dataIndex and entity entries onto a
 * ListField.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

public abstract class AbstractReceiveHandler implements IReceiveHandler {
  /**
   * 收集非筛选行 通用的属性
   */
  protected void collectCommonAttr(Map<String, Object> column,
                                      ListField listField){
    //收集字段的显示名称
    collectAlias(column,listField);
    //收集字段的名称
    collectFieldName(column,listField);
    //收集字段的实体
    collectEntityName(column,listField);
  }

  protected void collectAlias(Map<String, Object> column,
                                  ListField listField){
    // The header entry is cast to LocaleString and used without a null check, so every column that
    // reaches here must carry one; a missing header throws NullPointerException and another type
    // throws ClassCastException.
    LocaleString localeString= (LocaleString) column.get("header");
    String alias = localeString.getLocaleValue();
    listField.setAlias(alias);
  }

  protected void collectFieldName(Map<String, Object> column,
                            ListField listField){
    // dataIndex and entity are stored as they are, and a missing key leaves null on the field.
    String fieldName = (String) column.get("dataIndex");
    listField.setFieldName(fieldName);
  }

  protected void collectEntityName(Map<String, Object> column,
                                  ListField listField){
    String entityName = (String) column.get("entity");
    listField.setEntityName(entityName);
  }
}
