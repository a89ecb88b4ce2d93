// Stand-in for the chart engine's schema generator.
package com.kingdee.abi.core.external.generator;

import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a view against its type and the data source's fields and builds its chart schema.
 * Type rules: Kpi has no dimension and at least one measure; Column has at least one dimension and
 * one measure; SeriesColumn also needs a series, i.e. a second dimension or a second measure; Grid
 * takes any fields.
 */
public class Generator {

    public ModelBook generateSquare(View view, Meta meta) throws UnknownViewTypeException, UnfitViewTypeException {
        ViewType type = view.getViewType();
        if (type == null) {
            throw new UnknownViewTypeException("The view has no known type");
        }
        int dimensionCount = view.getDimensionCount();
        int measureCount = view.getMeasureCount();
        if (!fits(type, dimensionCount, measureCount)) {
            throw new UnfitViewTypeException(type + " does not fit " + dimensionCount + " dimension(s) and "
                    + measureCount + " measure(s)");
        }
        List<String> dimensions = new ArrayList<>(dimensionCount);
        for (int i = 0; i < dimensionCount; i++) {
            dimensions.add(checkField(meta, view.getDimension(i).getFieldFullName()));
        }
        List<String> measures = new ArrayList<>(measureCount);
        for (int i = 0; i < measureCount; i++) {
            String field = checkField(meta, view.getMeasure(i).getFieldFullName());
            String aggregation = view.getMeasure(i).getAggregation();
            measures.add(aggregation == null ? field : aggregation + "(" + field + ")");
        }
        return new ModelBook(type, view.getTitle(), dimensions, measures);
    }

    private static boolean fits(ViewType type, int dimensionCount, int measureCount) {
        switch (type) {
            case Kpi:
                return dimensionCount == 0 && measureCount >= 1;
            case Column:
                return dimensionCount >= 1 && measureCount >= 1;
            case SeriesColumn:
                return dimensionCount >= 1 && measureCount >= 1 && dimensionCount + measureCount >= 3;
            default:
                return dimensionCount + measureCount >= 1;
        }
    }

    private static String checkField(Meta meta, String fieldFullName) throws UnfitViewTypeException {
        if (!meta.containsField(fieldFullName)) {
            throw new UnfitViewTypeException("The data source has no field " + fieldFullName);
        }
        return fieldFullName;
    }

    /** The view has no type the engine knows. */
    public static class UnknownViewTypeException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnknownViewTypeException(String message) {
            super(message);
        }
    }

    /** The view's type does not fit its fields, or a field is not in the data source. */
    public static class UnfitViewTypeException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnfitViewTypeException(String message) {
            super(message);
        }
    }
}
