/*
 * Hands received list metadata to the long-running task pool so that the caller returns at once.
 * The task captures a new IntegratedUserContext on the calling thread before it is submitted.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.util.Map;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

public class ListMetaReceiver {

    public void receive(String pageId, Map<String, Object> params) {
        try {
            ListMetaReceiveTask listMetaReceiveTask =
                    new ListMetaReceiveTask(new IntegratedUserContext(), pageId, params);
            // Submission errors are logged and never thrown, so the caller gets no sign that the
            // metadata was not processed.
            ThreadPoolManage
                    .submit(ThreadPoolManage.ABIThreadPoolName.ABI_LONG_TIME_TASK_HANDLER, listMetaReceiveTask);
        } catch (Throwable e) {
            LogUtil.error(e);
        }
    }
}
