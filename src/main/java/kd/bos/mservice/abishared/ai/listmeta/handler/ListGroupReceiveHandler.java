/*
 * Builds a ListGroupField from a column that has a children list. It collects the column's common
 * attributes and sends each child map back through ReceiveHandlerFactory, so groups can nest.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListGroupField;

/**
 * 列表分组字段
 */
public class ListGroupReceiveHandler extends AbstractReceiveHandler{
  @Override
  public ListField handle(Map<String, Object> column) {
    ListGroupField listGroupField = new ListGroupField();
    //收集属性
    collectCommonAttr(column, listGroupField);
    Object children = column.get(ListAttrConstant.CHILDREN);
    if(children!=null){
      List<Object> childrenCols = (List<Object>) children;
      List<ListField> childFields = new ArrayList<>(childrenCols.size());
      for(Object child: childrenCols){
        // Non-map entries are skipped. Without a children entry, setChildren is never called and
        // the group keeps its initial children value.
        if(child instanceof Map){
          IReceiveHandler receiveHandler=ReceiveHandlerFactory.getHandler((Map<String, Object>) child);
          ListField childField = receiveHandler.handle((Map<String, Object>) child);
          childFields.add(childField);
        }
      }
      listGroupField.setChildren(childFields);
    }
    return listGroupField;
  }
}
