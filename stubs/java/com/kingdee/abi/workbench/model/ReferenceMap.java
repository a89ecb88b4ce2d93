// Stand-in for the host's reference of a card or chart to workbench data.
package com.kingdee.abi.workbench.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * What a card or chart refers to, as the client sends it in JSON. Keys:
 * "uid" - the id of the referring card (T_WB_CARD.FID);
 * "sourceIds" - ids of further referenced data sources (T_WB_SOURCE.FID), a JSON array or one string.
 */
public class ReferenceMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getUid() {
        Object uid = get("uid");
        return uid == null ? null : uid.toString();
    }

    public List<String> getSourceIds() {
        Object value = get("sourceIds");
        List<String> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                ids.add(String.valueOf(id));
            }
        } else if (value != null) {
            ids.add(value.toString());
        }
        return ids;
    }
}
