package kd.bos.mservice.abi.data.processor;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Rewrites the values of one data row. Processors are chained; each sees the previous one's output.
 */
public interface ITableRowDataProcessor {

    /** Takes the parameters (e.g. "selected_entity_fields", a List of EntityField); runs before processRow. */
    void prepareParamDatas(Map<String, Object> params);

    /** Rewrites dataMap (keyed by full field name) in place. */
    void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap);

    /** Releases what prepareParamDatas kept. */
    void dispose();
}
