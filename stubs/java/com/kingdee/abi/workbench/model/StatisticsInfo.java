// Stand-in for the host's field statistics of workbench data.
package com.kingdee.abi.workbench.model;

import java.util.Map;
import java.util.Set;

/**
 * Field statistics keyed by "table.field": distinct values, and any other statistic text.
 */
public class StatisticsInfo {

    private final Map<String, Set<Object>> distinctValueMap;
    private final Map<String, Object> otherInfoMap;

    public StatisticsInfo(Map<String, Set<Object>> distinctValueMap, Map<String, Object> otherInfoMap) {
        this.distinctValueMap = distinctValueMap;
        this.otherInfoMap = otherInfoMap;
    }

    public Map<String, Set<Object>> getDistinctValueMap() {
        return distinctValueMap;
    }

    public Map<String, Object> getOtherInfoMap() {
        return otherInfoMap;
    }

    public boolean isEmpty() {
        return (distinctValueMap == null || distinctValueMap.isEmpty())
                && (otherInfoMap == null || otherInfoMap.isEmpty());
    }
}
