/*
 * Base for handlers run by FlowHandlerChain, keeping per-dialog state in the session. One entry
 * records whose turn it is. Another, per handler, records that prepare has passed. Both are
 * written with a 30-minute lifetime, so a dialog left idle longer falls back to no recorded
 * handler and unprepared handlers.
 */
package kd.bos.mservice.abishared.ai.action.handler;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

public abstract class AbstractFlowHandler implements IFlowHandler {
    /**
     * Lifetime in minutes for both session keys, applied again on each set.
     */
    public static final int CACHE_TIME_OUT = 30;
    public static final String CACHE_PREFIX_HANDLER_NAME = "abi.ai.handler.name.";
    public static final String CACHE_PREFIX_HANDLER_PREPARED = "abi.ai.handler.prepared.";

    @Override
    public boolean accept(Request request) {
        // Accepts when the dialog has no recorded handler or the recorded class name is exactly
        // this class; e.g. after assignNext recorded B, only B accepts, and subclasses of B do
        // not.
        String handlerName = SessionUtil.get(CACHE_PREFIX_HANDLER_NAME + request.getDialogId());
        return StringUtils.isEmpty(handlerName) || this.getClass().getName().equals(handlerName);
    }

    /**
     * 执行前置条件检测，如参数是否正确、是否有相应权限
     *
     * @param request 请求对象
     * @return 返回空视为满足条件，否则则返回相应结果
     * @throws GPTFlowException 业务异常
     */
    @Override
    public Response prepare(Request request) throws GPTFlowException {
        return null;
    }

    public boolean prepared(Request request) {
        // Key is prefix + dialogId + class name joined without a separator, giving each handler
        // its own flag within a dialog.
        String preparedKey = CACHE_PREFIX_HANDLER_PREPARED + request.getDialogId() + this.getClass().getName();
        String prepared = SessionUtil.get(preparedKey);
        // An absent key parses as false, so a handler counts as unprepared until setPrepared runs.
        return Boolean.parseBoolean(prepared);
    }

    protected void setPrepared(Request request) {
        String preparedKey = CACHE_PREFIX_HANDLER_PREPARED + request.getDialogId() + this.getClass().getName();
        SessionUtil.set(preparedKey, Boolean.toString(true), CACHE_TIME_OUT, TimeUnit.MINUTES);
    }

    protected void assignNext(Request request, IFlowHandler handler) {
        String handlerKey = CACHE_PREFIX_HANDLER_NAME + request.getDialogId();
        // A null handler removes the record, so on the dialog's next request the first handler in
        // the chain accepts again.
        if (handler != null) {
            SessionUtil.set(handlerKey, handler.getClass().getName(), CACHE_TIME_OUT, TimeUnit.MINUTES);
        } else {
            SessionUtil.remove(handlerKey);
        }
    }
}
