/*
 * Holds the parsed list fields and entity infos. From the fields it derives three views: prompt
 * text with one line per field, a map from alias to enum names, and the text fields suited for
 * embedding. Only top-level fields are examined; children of group or combined fields are not
 * visited.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import com.kingdee.abi.common.i18n.untrans.QingConstellationUntrans;
import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMeta {

  private List<ListField> fields;

  private List<EntityInfo> entityInfos;



  public List<ListField> getFields() {
    return fields;
  }

  public void setFields(List<ListField> fields) {
    this.fields = fields;
  }

  public List<EntityInfo> getEntityInfos() {
    return entityInfos;
  }

  public void setEntityInfos(List<EntityInfo> entityInfos) {
    this.entityInfos = entityInfos;
  }

  /**
   * 转换成提示词，描述这个列表有什么属性，每个字段一行
   */
  public String toPrompt(){
    StringBuilder stringBuilder=new StringBuilder();
    // The prefix line is written in every case, so a null or empty field list still yields the
    // prefix and a newline.
    stringBuilder.append(QingConstellationUntrans.LIST_META_PREFIX);
    stringBuilder.append("\n");

    if(CollectionUtils.isNotEmpty(fields)){
      for(ListField listField: fields){
        stringBuilder.append(listField.toPrompt());
        stringBuilder.append("\n");
      }
    }
    return stringBuilder.toString();
  }

  /**
   * 获取所有的枚举值 key为字段名称 value为枚举值名称
   */
  public Map<String,List<String>> getEnumValues(){
    Map<String,List<String>> enumValuesMap=new HashMap<>();
    if(CollectionUtils.isEmpty(fields)){
      return enumValuesMap;
    }
    for(ListField listField: fields){
      if(listField instanceof NormalListField){
        List<NormalListField.EnumValue> enumValues
                = ((NormalListField) listField).getEnumValues();
        if(CollectionUtils.isNotEmpty(enumValues)){
          List<String> enumValueName=new ArrayList<>(enumValues.size());
          for(NormalListField.EnumValue enumValue: enumValues){
            enumValueName.add(enumValue.getName());
          }
          // Keys are aliases, so fields sharing an alias overwrite each other, and the later field
          // wins.
          enumValuesMap.put(listField.getAlias(),enumValueName);
        }
      }
    }
    return enumValuesMap;
  }

  /**
   * 从数据字段中选出适合匹配的长文本
   * 去除枚举和订单编号
   */
  public List<ListField> getEmbeddingFields(){
    List<ListField> embeddingFields=new ArrayList<>(10);
    if(CollectionUtils.isEmpty(fields)){
      return embeddingFields;
    }
    for(ListField listField:fields){
      // A field is kept only with a null enum list and the text type. A field with no editor type
      // counts as text, while one whose combo list was parsed, even empty, is excluded.
      if(listField instanceof NormalListField
              && ((NormalListField) listField).getEnumValues()==null
              && ((NormalListField) listField).getDataTypeByEditorType().equals(QingConstellationUntrans.LIST_META_TEXT_TYPE)){
        if(listField.getFieldName().equals("billno")){
          continue;
        }
        embeddingFields.add(listField);
      }
    }
    return embeddingFields;
  }

}
