/*
 * Relabels multi-select combo fields through the shared prepare, process and dispose cycle.
 */
package kd.bos.mservice.abi.data.processor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.model.EntityField;

/**
 * Formats multi-select combo values (";" separated, possibly already labels) as their non-empty labels joined by ", ".
 */
public class MulComboFieldDataProcessor extends TableRowDataProcessorAdapter {

    private Map<String, Map<String, String>> fields = new HashMap<String, Map<String, String>>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        fields = collectFields(params, EntityField.KIND_MULCOMBO);
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        // Empty parts are dropped, and parts that are already labels have no entry and pass as
        // they are: ";a;;Blue" with {a=Red} gives "Red, Blue".
        relabel(dataMap, fields, ";", ", ");
    }

    @Override
    public void dispose() {
        fields = new HashMap<String, Map<String, String>>();
    }
}
