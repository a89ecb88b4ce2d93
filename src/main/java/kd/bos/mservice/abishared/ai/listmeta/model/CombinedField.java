/*
 * Combined column that holds child fields and reports itself as not filterable. In a prompt it
 * describes itself by the first child that supports filtering.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import com.kingdee.abi.util.CollectionUtils;

import java.util.List;

import kd.bos.mservice.abishared.ai.listmeta.handler.AbstractFieldWithEditorType;

/**
 * 组合字段 暂时也没有涟漪的列表和过滤
 */
public class CombinedField extends AbstractFieldWithEditorType {

  private List<ListField> children;
  public CombinedField() {
    super(ColumnType.COMBINED);
  }

  public List<ListField> getChildren() {
    return children;
  }

  public void setChildren(List<ListField> children) {
    this.children = children;
  }

  @Override
  public String toPrompt() {
    // 找到支持筛选的那个字段
    ListField filterChild = getFilterChild();
    // With alias Amount and a child whose editor type is number, the text is Amount, a space, then
    // the number type constant. A child that is not AbstractFieldWithEditorType uses this field's
    // own editor type instead, and no filterable child gives an empty string.
    if (filterChild != null) {
      StringBuilder sb = new StringBuilder();
      sb.append(alias).append(" ");
      if (filterChild instanceof AbstractFieldWithEditorType) {
        sb.append(((AbstractFieldWithEditorType) filterChild).getDataTypeByEditorType());
      } else {
        sb.append(getDataTypeByEditorType());
      }
      return sb.toString();
    }
    return "";
  }
  @Override
  public boolean supportFilter() {
    return false;
  }

  public ListField getFilterChild(){
    if (CollectionUtils.isNotEmpty(children)) {
      for (ListField child : children) {
        if (child.supportFilter()) {
          return child;
        }
      }
    }
    return null;
  }
}
