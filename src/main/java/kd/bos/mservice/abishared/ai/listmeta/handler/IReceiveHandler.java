/*
 * Contract for turning one raw column map into a ListField; the combined-field handler may return
 * null.
 */
package kd.bos.mservice.abishared.ai.listmeta.handler;

import java.util.Map;

import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

public interface IReceiveHandler {
  /**
   * 收集属性 将属性转换为listField
   */
  ListField handle(Map<String,Object> column);
}
