// Stand-in for the chart engine's view description.
package com.kingdee.abi.core.external.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart request as the language model writes it:
 * {@code {"type":"Column","title":"...","dimensions":[{"field":"t.f"}],"measures":[{"field":"t.m","aggregation":"SUM"}]}}.
 * The type key may also be "viewType". A type that names no {@link ViewType} leaves the view type null.
 */
public class View {

    private ViewType viewType;
    private String title;
    private final List<Dimension> dimensions = new ArrayList<>();
    private final List<Measure> measures = new ArrayList<>();

    /**
     * Throws an unchecked exception for text that is not a JSON object, for a dimension or measure
     * without a field, and for a view without any field.
     */
    public static View decodeFromJson(String json) {
        JSONObject object = JSON.parseObject(json);
        if (object == null) {
            throw new IllegalArgumentException("Not a view: " + json);
        }
        View view = new View();
        String type = object.containsKey("type") ? object.getString("type") : object.getString("viewType");
        for (ViewType viewType : ViewType.values()) {
            if (viewType.name().equalsIgnoreCase(type)) {
                view.viewType = viewType;
            }
        }
        view.title = object.getString("title");
        JSONArray dimensions = object.getJSONArray("dimensions");
        for (int i = 0; dimensions != null && i < dimensions.size(); i++) {
            view.dimensions.add(new Dimension(fieldOf(dimensions.getJSONObject(i))));
        }
        JSONArray measures = object.getJSONArray("measures");
        for (int i = 0; measures != null && i < measures.size(); i++) {
            JSONObject measure = measures.getJSONObject(i);
            view.measures.add(new Measure(fieldOf(measure), measure.getString("aggregation")));
        }
        if (view.dimensions.isEmpty() && view.measures.isEmpty()) {
            throw new IllegalArgumentException("A view needs at least one field: " + json);
        }
        return view;
    }

    private static String fieldOf(JSONObject item) {
        String field = item == null ? null : item.getString("field");
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("A view item has no field: " + item);
        }
        return field;
    }

    public int getDimensionCount() {
        return dimensions.size();
    }

    public Dimension getDimension(int index) {
        return dimensions.get(index);
    }

    public int getMeasureCount() {
        return measures.size();
    }

    public Measure getMeasure(int index) {
        return measures.get(index);
    }

    public String getTitle() {
        return title;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }
}
