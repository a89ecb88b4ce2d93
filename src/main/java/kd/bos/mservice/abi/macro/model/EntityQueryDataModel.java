/*
 * Holds the result of one entity query: the rows, each an array of values in query field order,
 * and the total from the count query, which exceeds the row count when a cap cut the rows.
 */
package kd.bos.mservice.abi.macro.model;

import java.util.List;

/**
 * Rows read from an entity (values in query field order) and the count of all matching rows.
 */
public class EntityQueryDataModel {

    private final List<Object[]> rowDatas;
    private final int totalRowCount;

    public EntityQueryDataModel(List<Object[]> rowDatas, int totalRowCount) {
        this.rowDatas = rowDatas;
        this.totalRowCount = totalRowCount;
    }

    public List<Object[]> getRowDatas() {
        return rowDatas;
    }

    /** All matching rows, not only those returned. */
    public int getTotalRowCount() {
        return totalRowCount;
    }
}
