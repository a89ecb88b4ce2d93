// Stand-in for the host's operation log (written to the log).
package com.kingdee.abi.util;

import com.kingdee.abi.oplog.model.OpLogBO;

import kd.bos.context.RequestContext;

/**
 * Records user operations as log lines naming the user, action, description and parameters.
 */
public class OpLogUtil {

    public static void addLog(OpLogBO opLog) {
        LogUtil.info("OPLOG user=" + RequestContext.get().getUserId() + " action=" + opLog.getActionType()
                + " desc=" + opLog.getOpDesc() + " params=" + opLog.getParams());
    }
}
