// Stand-in for the host's service-method invocation hooks.
package com.kingdee.abi.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;

import java.lang.reflect.Method;

/**
 * Hooks that run before a service method carrying a given annotation.
 */
public class MethodInvokeUtil {

    /** Runs before the annotated method; throwing blocks the call. */
    public interface IMethodAnnotationInjector<A> {
        void injector(UserContext userContext, Object service, Method method, A annotation, Object... parameters)
                throws AbstractException;
    }
}
