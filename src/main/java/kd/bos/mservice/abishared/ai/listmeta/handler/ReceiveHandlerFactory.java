/*
 * Picks a new handler for each column map. A non-null children entry wins first, then an editor
 * whose type is combinedField, and anything else goes to the normal handler.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import java.util.Map;

public class ReceiveHandlerFactory {
  /**
   * 根据略缩内容判断改属性的类型 并获取到对应的处理类
   */
  public static IReceiveHandler getHandler(Map<String, Object> column){
    if(column.get(ListAttrConstant.CHILDREN)!=null){
      return new ListGroupReceiveHandler();
    }
    Map<String, Object> editorInfo = (Map<String, Object>) column.get(ListAttrConstant.EDITOR);
    if(editorInfo!=null){
      String type = (String) editorInfo.get(ListAttrConstant.TYPE);
      if(ListAttrConstant.EDITOR_TYPE_COMBINEDFIELD.equals(type)){
        return new CombinedFieldReceiveHandler();
      }
    }
    return new NormalFieldReceiveHandler();
  }
}
