/*
 * Runs a fixed-order list of handlers across the requests of one dialog. Each request runs at most
 * one handler, the first that accepts. After its handle call, that handler records the next one in
 * the list, so the following request moves one step along the chain.
 */
package kd.bos.mservice.abishared.ai.action.handler;

import java.util.Arrays;
import java.util.List;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

/**
 * 用于单据流转的处理链，按一定顺序添加多个处理，进行业务处理
 */
public class FlowHandlerChain {

    private final List<AbstractFlowHandler> handlers;

    public FlowHandlerChain(AbstractFlowHandler... handlers) {
        // Fixed-size view of the varargs array; its order is the order of execution.
        this.handlers = Arrays.asList(handlers);
    }

    public Response handle(Request request) throws GPTFlowException {
        for (int index = 0; index < handlers.size(); index++) {
            AbstractFlowHandler handler = handlers.get(index);
            // The last handler gets null, so finishing it clears the dialog's record and the chain
            // starts over.
            AbstractFlowHandler nextHandler = index < handlers.size() - 1 ? handlers.get(index + 1) : null;
            if (handler.accept(request)) {
                return executeHandler(request, handler, nextHandler);
            }
        }
        // Returned when no handler accepts, e.g. when the recorded class name is not in this
        // chain.
        return null;
    }

    private Response executeHandler(Request request, AbstractFlowHandler handler, AbstractFlowHandler nextHandler) throws GPTFlowException {
        Response response = null;
        // A non-null prepare response is returned instead of handling; nothing is marked or
        // advanced, so the same handler gets the next request and prepare runs again.
        if (!handler.prepared(request)) {
            response = handler.prepare(request);
            if (response == null) {
                handler.setPrepared(request);
            }
        }
        if (response == null) {
            response = handler.handle(request);
            // The turn advances only after handle; with chain A, B, C, the first request handles A
            // and records B, and the next is accepted by B.
            handler.assignNext(request, nextHandler);
        }
        return response;
    }
}
