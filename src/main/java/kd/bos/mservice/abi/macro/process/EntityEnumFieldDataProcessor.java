/*
 * Replaces raw enum values in each row with their labels, and prepareParamDatas must run first. It
 * reads the selected fields list from params under selected_entity_fields. It records, by full
 * field name, each field that has a non-empty enum item map. processRow then rewrites those keys
 * in place in the shared dataMap. Without this preparation the map stays empty and rows pass
 * through unchanged.
 */
package kd.bos.mservice.abi.macro.process;

import com.kingdee.abi.util.StringUtils;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.data.processor.TableRowDataProcessorAdapter;

/** 实体模型的枚举类型字段数据处理器 */
public class EntityEnumFieldDataProcessor extends TableRowDataProcessorAdapter {

    /**
     * Maps each full field name to its value-to-label map. Repeated preparation adds to it, and a
     * duplicate name overwrites the earlier entry.
     */
    private Map<String, Map<String, String>> enumFieldKeyMap = new HashMap<>(16);

    @SuppressWarnings("unchecked")
    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        List<EntityField> selectedFields = (List<EntityField>) params.get("selected_entity_fields");
        for (EntityField entityField : selectedFields) {
            if (!entityField.getEnumItemMap().isEmpty()) {
                enumFieldKeyMap.put(entityField.getFullFieldName(), entityField.getEnumItemMap());
            }
        }
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        // 此处的字段取字段的fullName
        if (enumFieldKeyMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Map<String, String>>> iterator = enumFieldKeyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, String>> entry = iterator.next();
            String fieldKey = entry.getKey();
            Object fieldData = dataMap.get(fieldKey);
            Map<String, String> enumMap = entry.getValue();
            if (null != fieldData) {
                String valueStr = String.valueOf(fieldData);
                // 如果是 bool类型的话，此处的数据要转换 boolean值会存储TrueValue或者FalseValue
                DataType dataType = rowMeta.getField(fieldKey).getDataType();
                // Boolean columns are turned into 1/0 strings so they match enum keys; for
                // example, true;false becomes 1;0.
                if (dataType != null && dataType.getSqlType() == Types.BOOLEAN) {
                    valueStr = convertBooleanToIntString(valueStr);
                }
                String enumValue;
                // An exact match on the whole value wins. Otherwise the value is treated as a
                // semicolon list and each part is looked up. With {1=A, 2=B}, the value 1;3;2
                // becomes A;B because the unknown 3 is dropped.
                if (enumMap.containsKey(valueStr)) {
                    enumValue = enumMap.get(valueStr);
                } else {
                    String[] valueArr = valueStr.split(";");
                    StringBuilder enumStr = new StringBuilder();
                    for (int i = 0; i < valueArr.length; i++) {
                        if (enumMap.get(valueArr[i]) != null) {
                            if (enumStr.length() > 0) {
                                enumStr.append(';');
                            }
                            enumStr.append(enumMap.get(valueArr[i]));
                        }
                    }
                    enumValue = enumStr.toString();
                }
                // If no part matched, the raw value is kept, so 9 stays 9 rather than becoming
                // empty.
                if (StringUtils.isEmpty(enumValue)) {
                    enumValue = valueStr;
                }
                dataMap.put(fieldKey, enumValue);
            }
        }
    }

    @Override
    public void dispose() {
    }

    /** 将布尔类型转换成整形字符串 */
    private String convertBooleanToIntString(String booleanStr) {
        if (StringUtils.isEmpty(booleanStr)) {
            return "";
        }
        StringBuilder intStrBuilder = new StringBuilder();
        String[] booleanArr = booleanStr.split(";");
        for (String item : booleanArr) {
            // Boolean.parseBoolean is true only for a case-insensitive true, so any other item,
            // such as 1 or yes, becomes 0.
            String intStr = Boolean.parseBoolean(item) ? "1" : "0";
            intStrBuilder.append(intStr).append(";");
        }
        // Drops the separator appended after the last item.
        return intStrBuilder.deleteCharAt(intStrBuilder.length() - 1).toString();
    }

}
