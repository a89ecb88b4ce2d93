// Stand-in for the chart engine's view measure.
package com.kingdee.abi.core.external.model;

/**
 * A measure of a view: the full name "table.field" of the field and its aggregation (e.g. SUM, CNTD).
 */
public class Measure {

    private final String fieldFullName;
    private final String aggregation;

    public Measure(String fieldFullName, String aggregation) {
        this.fieldFullName = fieldFullName;
        this.aggregation = aggregation;
    }

    public String getFieldFullName() {
        return fieldFullName;
    }

    public String getAggregation() {
        return aggregation;
    }
}
