// Stand-in for the chart engine's built chart schema.
package com.kingdee.abi.core.model.analysis;

import com.kingdee.abi.core.external.model.ViewType;

import java.util.List;

/**
 * The schema of one chart: its type, title, dimension fields and measures ("AGG(table.field)").
 */
public class ModelBook {

    private final ViewType viewType;
    private final String title;
    private final List<String> dimensions;
    private final List<String> measures;

    public ModelBook(ViewType viewType, String title, List<String> dimensions, List<String> measures) {
        this.viewType = viewType;
        this.title = title;
        this.dimensions = dimensions;
        this.measures = measures;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public List<String> getMeasures() {
        return measures;
    }
}
