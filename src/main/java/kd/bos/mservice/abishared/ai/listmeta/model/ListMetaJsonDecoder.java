/*
 * Decodes ListMeta JSON with one shared parser that has a custom decoder registered for ListField.
 * Through that decoder, the abstract field type is rebuilt as a concrete subclass chosen by the
 * columnType attribute.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import com.kingdee.abi.util.JsonUtil;

public class ListMetaJsonDecoder {
  private static JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();
  static {
    customJsonParser.addCustomDecoder(ListField.class, new ListFieldJsonDecoder());
  }
  public static ListMeta decode(String json) {
    return JsonUtil.decodeFromString(customJsonParser, json,ListMeta.class);
  }

  private static class ListFieldJsonDecoder extends JsonUtil.AbstractJsonDecoder<ListField> {
    @Override
    protected ListField decode(JsonUtil.AbstractJsonDecoder.Json json) {
      // valueOf throws IllegalArgumentException for an unknown name. Any type other than GROUP or
      // COMBINED is decoded as NormalListField.
      ListField.ColumnType columnType =
              ListField.ColumnType.valueOf(json.getAttrValue("columnType"));
      switch (columnType) {
        case GROUP:
          return fromJson(json, ListGroupField.class);
        case COMBINED:
          return fromJson(json, CombinedField.class);
        default:
          return fromJson(json, NormalListField.class);
      }
    }
  }
}
