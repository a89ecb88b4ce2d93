// Stand-in for the core's operation-log entry.
package com.kingdee.abi.oplog.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One operation-log entry: action, description and its parameters (copied).
 */
public class OpLogBO {

    private final OpLogActionType actionType;
    private final String opDesc;
    private final List<String> params;

    public OpLogBO(OpLogActionType actionType, String opDesc, List<String> params) {
        this.actionType = actionType;
        this.opDesc = opDesc;
        this.params = params == null ? new ArrayList<String>() : new ArrayList<String>(params);
    }

    public OpLogActionType getActionType() {
        return actionType;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public List<String> getParams() {
        return params;
    }
}
