/*
 * Turns an ordinary column map into a NormalListField by copying its display name, field name and
 * entity, then filter support, filter items, editor type and combo values. Order matters, because
 * collectFilterItems reads the support flag that collectSupportFilter has just set.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.list.ListColumnCompareType;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMetaFilter;
import kd.bos.mservice.abishared.ai.listmeta.model.NormalListField;

public class NormalFieldReceiveHandler extends AbstractReceiveHandler{
  @Override
  public ListField handle(Map<String, Object> column) {
    NormalListField listField = new NormalListField();
    //收集字段的显示名称
    collectAlias(column,listField);
    //收集字段的名称
    collectFieldName(column,listField);
    // Java resolves this call to the overload taking NormalListField, the more specific parameter
    // type, not the inherited one.
    collectEntityName(column,listField);
    //收集是否支持筛选
    collectSupportFilter(column,listField);
    //收集支持的筛选项
    collectFilterItems(column,listField);
    //收集编辑器类型
    collectEditorType(column,listField);
    //收集枚举值
    collectEnumValues(column,listField);
    return listField;
  }

  /**
   * 正常列表属性才会获取到实体信息
   */
  protected void collectEntityName(Map<String, Object> column,
                                   NormalListField listField){
    String entityName = (String) column.get("entity");
    listField.setEntityName(entityName);
  }

  /**
   * 收集是否支持筛选 true都不写
   */
  protected void collectSupportFilter(Map<String, Object> column,
                                    NormalListField listField){
    // A missing key keeps the field's initial flag. Boolean.parseBoolean is false for anything but
    // "true" in any case, so a value such as "no" also turns filtering off.
    Object filter = column.get("filter");
    if(filter!=null
            && !Boolean.parseBoolean(filter.toString())){
      listField.setSupportFilter(false);
    }
  }


  /**
   * 目前只收集是什么类比较筛选
   */
  protected void collectFilterItems(Map<String, Object> column,
                                      NormalListField listField){
    if(!listField.isSupportFilter()){
      return;
    }
    // Entries that are not ListColumnCompareType, and ids for which createCompareTypeEnum gives
    // null, are ignored. The list is set whenever filterItems is non-empty, so it can end up empty
    // rather than null.
    List<Object> filterItems = (List<Object>) column.get("filterItems");
    if(CollectionUtils.isNotEmpty(filterItems)) {
      List<ListMetaFilter> listMetaFilters = new ArrayList<>();
      for(Object filterItem: filterItems){
        if(filterItem instanceof ListColumnCompareType){
          CompareTypeEnum compareType = CompareTypeEnum.createCompareTypeEnum(
                  ((ListColumnCompareType) filterItem).getId());
          if(compareType!=null){
            ListMetaFilter listMetaFilter=new ListMetaFilter();
            listMetaFilter.setCompareTypeEnum(compareType);
            listMetaFilter.setValue(((ListColumnCompareType) filterItem).getValue());
            listMetaFilters.add(listMetaFilter);
          }
        }
      }
      listField.setMetaFilters(listMetaFilters);
    }
  }

  protected void collectEditorType(Map<String, Object> column, NormalListField listField) {
    // Without an editor map, the editor type stays null, which getDataTypeByEditorType treats as
    // text.
    Map<String, Object> editorInfo = (Map<String, Object>) column.get(ListAttrConstant.EDITOR);
    if (editorInfo != null) {
      String type = (String) editorInfo.get(ListAttrConstant.TYPE);
      listField.setEditorType(type);
    }
  }

  protected void collectEnumValues(Map<String, Object> column, NormalListField listField){
    Object comboItemsObj = column.get("comboItems");
    if(comboItemsObj==null){
      return;
    }
    // Each combo item needs a non-null value and a LocaleString name. The value is stored as its
    // toString and the name as its locale value.
    List<Map<String, Object>> comboItems= (List<Map<String, Object>>) comboItemsObj;
    List<NormalListField.EnumValue> enumValues=new ArrayList<>(comboItems.size());
    for(Map<String, Object> comboItem: comboItems){
      NormalListField.EnumValue enumValue=new NormalListField.EnumValue();
      enumValue.setValue(comboItem.get("value").toString());
      LocaleString localeString = (LocaleString) comboItem.get("name");
      enumValue.setName(localeString.getLocaleValue());
      enumValues.add(enumValue);
    }
    listField.setEnumValues(enumValues);
  }
}
