/*
 * Key names and one editor type value that ReceiveHandlerFactory and the handlers read from raw
 * column maps.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

public class ListAttrConstant {
  /**
   * 获取编辑器 字段类型属性
   */
  public static final String EDITOR="editor";
  public static final String TYPE="type";
  /**
   * 分组列表的子属性（表格行）
   */
  public static final String CHILDREN="children";

  //组合字段编辑器类型
  public static final String EDITOR_TYPE_COMBINEDFIELD="combinedField";
}
