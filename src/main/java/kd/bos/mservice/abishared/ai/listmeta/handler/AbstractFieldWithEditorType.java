/*
 * Base for list fields that carry an editor type string and map it to one of three prompt data
 * types: date, number or text. Subclasses pass their column type up to ListField, and the editor
 * type is set after construction.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import com.kingdee.abi.common.i18n.untrans.QingConstellationUntrans;

import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

public abstract class AbstractFieldWithEditorType extends ListField {
  /**
   * 编辑器类型
   */
  private String editorType;

  public AbstractFieldWithEditorType(ListField.ColumnType columnType) {
    super(columnType);
  }

  public String getEditorType() {
    return editorType;
  }

  public void setEditorType(String editorType) {
    this.editorType = editorType;
  }

  /**
   * 根据涟漪编辑器类型 来判断属于字符串 数字 日期类型
   */
  public String getDataTypeByEditorType(){
    //没有编辑器类型时按文本处理
    if (editorType == null) {
      return QingConstellationUntrans.LIST_META_TEXT_TYPE;
    }
    // For example, "daterange" maps to the date type, while an unlisted value such as "combo"
    // falls through to text.
    switch (editorType) {
      case "date":
      case "daterange":
      case "datetime":
        return QingConstellationUntrans.LIST_META_DATE_TYPE;
      case "number":
        return QingConstellationUntrans.LIST_META_NUMBER_TYPE;
      default:
        return QingConstellationUntrans.LIST_META_TEXT_TYPE;
    }
  }
}
