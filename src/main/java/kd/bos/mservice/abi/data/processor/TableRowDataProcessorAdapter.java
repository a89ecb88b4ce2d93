/*
 * Gives every ITableRowDataProcessor step an empty default and holds the two helpers behind the
 * field-kind processors. collectFields picks the selected fields of one kind, keyed by full field
 * name, and relabel rewrites those keys in a row map.
 */
package kd.bos.mservice.abi.data.processor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.model.EntityField;

/**
 * Base of row processors: every step does nothing unless overridden. Also holds the label
 * helpers the field-kind processors share.
 */
public abstract class TableRowDataProcessorAdapter implements ITableRowDataProcessor {

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        // nothing to prepare by default
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        // rows pass unchanged by default
    }

    @Override
    public void dispose() {
        // nothing kept by default
    }

    /** Full field name to value labels, for the selected fields of that kind. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Map<String, String>> collectFields(Map<String, Object> params, String kind) {
        Map<String, Map<String, String>> fields = new HashMap<String, Map<String, String>>();
        // The list is read unchecked from "selected_entity_fields"; when it is absent the result
        // is empty and rows pass unchanged, and a full field name seen twice keeps the last
        // field's labels.
        List<EntityField> selected = (List<EntityField>) params.get("selected_entity_fields");
        if (selected != null) {
            for (EntityField field : selected) {
                if (kind.equals(field.getKind())) {
                    fields.put(field.getFullFieldName(), field.getItems());
                }
            }
        }
        return fields;
    }

    /**
     * Replaces each field's value by its labels: the value is split at separator (a regex; null keeps
     * it whole), each non-empty part is labelled (unknown parts stay as they are), and the parts are
     * joined with joiner. Example: "86,31" with {86=China, 31=Shanghai}, "," and "/" gives "China/Shanghai".
     */
    protected static void relabel(Map<String, Object> dataMap, Map<String, Map<String, String>> fields,
            String separator, String joiner) {
        for (Map.Entry<String, Map<String, String>> field : fields.entrySet()) {
            Object value = dataMap.get(field.getKey());
            // Null values, including fields missing from the row, are left as they are.
            if (value == null) {
                continue;
            }
            // Non-string values are labelled through toString, e.g. a Long 31 looks up "31"; the
            // field is always written back as a String.
            String text = value.toString();
            String[] parts = separator == null ? new String[]{text} : text.split(separator);
            StringBuilder labels = new StringBuilder();
            for (String part : parts) {
                String key = part.trim();
                if (key.isEmpty()) {
                    continue;
                }
                String label = field.getValue().get(key);
                // Parts keep their order and repeats are not merged, so "31,31" gives
                // "Shanghai/Shanghai"; a value of only separators or spaces becomes an empty
                // string.
                labels.append(labels.length() > 0 ? joiner : "").append(label != null ? label : key);
            }
            dataMap.put(field.getKey(), labels.toString());
        }
    }
}
