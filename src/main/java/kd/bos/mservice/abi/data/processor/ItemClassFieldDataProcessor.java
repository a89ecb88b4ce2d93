/*
 * Relabels item-class fields through the shared prepare, process and dispose cycle, using the
 * labels collected for that kind.
 */
package kd.bos.mservice.abi.data.processor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.model.EntityField;

/**
 * Turns item-class values (the id of the referenced item) into the item's name.
 */
public class ItemClassFieldDataProcessor extends TableRowDataProcessorAdapter {

    private Map<String, Map<String, String>> fields = new HashMap<String, Map<String, String>>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        fields = collectFields(params, EntityField.KIND_ITEM_CLASS);
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        // With no separator the whole trimmed value is one key, e.g. " 12 " looks up "12"; an
        // empty value becomes an empty string.
        relabel(dataMap, fields, null, "");
    }

    @Override
    public void dispose() {
        fields = new HashMap<String, Map<String, String>>();
    }
}
