/*
 * Builds a CombinedField from a column whose items list holds sub-columns. Each sub-column is
 * resolved through ReceiveHandlerFactory and parsed recursively. Null results are dropped, and the
 * whole field is null when no item yields a child.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.ai.listmeta.model.CombinedField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

/**
 * 组合字段的解析
 */
public class CombinedFieldReceiveHandler extends AbstractReceiveHandler{
  @Override
  public ListField handle(Map<String, Object> column) {
    List<Object> items = (List<Object>) column.get("items");
    if(CollectionUtils.isNotEmpty(items)){
      List<ListField> children = new ArrayList<>(items.size());
      for(Object item: items){
        // Each item is cast to a map, so a non-map entry throws ClassCastException.
        Map<String, Object> subColumn= (Map<String, Object>) item;
        IReceiveHandler receiveHandler = ReceiveHandlerFactory.getHandler(subColumn);
        ListField child= receiveHandler.handle(subColumn);
        // A combined sub-column without items gives no child.
        if (child != null) {
          children.add(child);
        }
      }
      // Common attributes are collected only once at least one child exists, so an empty
      // combination returns null.
      if(CollectionUtils.isNotEmpty(children)){
        CombinedField combinedField=new CombinedField();
        collectCommonAttr(column,combinedField);
        combinedField.setChildren(children);
        return combinedField;
      }
    }
    return null;
  }
}
