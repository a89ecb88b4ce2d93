package kd.bos.mservice.abishared.ai.action.handler;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

/**
 * One step of a multi-request dialog run by FlowHandlerChain. accept selects the step, prepare
 * gates it once per dialog, and handle does the work.
 */
public interface IFlowHandler {

    /**
     * 是否接受该请求，返回true时才调用
     *
     * @param request 请求
     * @return 是否接受
     */
    boolean accept(Request request);

    /**
     * 在执行handle前执行，只执行一次；用于进行权限检查
     *
     * @param request 请求对象
     * @return {@link Response}
     * @throws GPTFlowException 异常
     */
    Response prepare(Request request) throws GPTFlowException;

    /**
     * 处理请求，例如调用单据服务
     *
     * @param request 请求对象
     * @return {@link Response}
     * @throws GPTFlowException 异常
     */
    Response handle(Request request) throws GPTFlowException;

}
