/*
 * Relabels flex fields through the same prepare, process and dispose cycle as the other kind
 * processors, looking up each id and joining the labels with a comma and a space.
 */
package kd.bos.mservice.abi.data.processor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.model.EntityField;

/**
 * Turns flex-field values ("," separated ids of the combined auxiliary values) into their names joined by ", ".
 */
public class FlexFieldDataProcessor extends TableRowDataProcessorAdapter {

    private Map<String, Map<String, String>> fields = new HashMap<String, Map<String, String>>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        fields = collectFields(params, EntityField.KIND_FLEX);
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        // For example "3,7" with only 3 labelled "Red" becomes "Red, 7".
        relabel(dataMap, fields, ",", ", ");
    }

    @Override
    public void dispose() {
        fields = new HashMap<String, Map<String, String>>();
    }
}
