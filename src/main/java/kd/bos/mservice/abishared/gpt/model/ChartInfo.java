/*
 * Plain bean carrying a chart's dimensions, measures, title and view type, with a nested Measure
 * pairing a field with its aggregation. PromptUtil reads it in two ways: it matches the dimension
 * entries and measure fields exactly against the "table.field" names it builds, to mark charted
 * fields, and it prints the whole chart when describing it in a question. Any list may be null;
 * PromptUtil then treats it as empty.
 */
package kd.bos.mservice.abishared.gpt.model;

import com.kingdee.abi.core.external.model.ViewType;

import java.util.List;

/**
 * The chart built from a view, as sent to the client and echoed back: dimension full names in
 * view order, measures with their aggregation, title and view type.
 */
public class ChartInfo {

    /**
     * Kept as a List so the order is preserved when PromptUtil joins it with ", " into the chart
     * description.
     */
    private List<String> dimensions;
    private List<Measure> measures;
    private String title;
    private ViewType viewType;

    public List<String> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions;
    }

    public List<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * A measure of the chart: the field full name "table.field" and its aggregation.
     */
    public static class Measure {

        /**
         * Must equal table name + "." + field name exactly, or PromptUtil will not mark the field
         * as charted.
         */
        private String field;
        /**
         * Printed as aggregation(field), e.g. SUM(orders.amount); no check is made on its value.
         */
        private String aggregation;

        /**
         * Leaves both fields null until the setters fill them.
         */
        public Measure() {
        }

        public Measure(String field, String aggregation) {
            this.field = field;
            this.aggregation = aggregation;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getAggregation() {
            return aggregation;
        }

        public void setAggregation(String aggregation) {
            this.aggregation = aggregation;
        }
    }
}
