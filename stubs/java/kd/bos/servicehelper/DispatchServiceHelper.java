// Stand-in for the host's remote service dispatcher (a registry of local stand-in services).
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches a service call by service name. Services are registered, or found lazily as
 * kd.bos.servicehelper.services.&lt;ServiceName&gt; with a public no-arg constructor.
 */
public class DispatchServiceHelper {

    private static final String SERVICE_PACKAGE = "kd.bos.servicehelper.services.";

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

    public static void register(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    /**
     * cloudId and appId are ignored here, so the service is found by its name alone; the host's
     * dispatcher uses them to reach the service deployed in that cloud and app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return invoke(serviceName, methodName, args);
    }

    /**
     * appId is ignored here, so the service is found by its name alone; the host's dispatcher uses
     * it to reach that app's service.
     */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return invoke(serviceName, methodName, args);
    }

    private static Object invoke(String serviceName, String methodName, Object[] args) {
        Object service = lookup(serviceName);
        int argCount = args == null ? 0 : args.length;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == argCount) {
                try {
                    return method.invoke(service, args == null ? new Object[0] : args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Service " + serviceName + " has no method " + methodName
                + " with " + argCount + " arguments");
    }

    private static Object lookup(String serviceName) {
        Object service = SERVICES.get(serviceName);
        if (service != null) {
            return service;
        }
        synchronized (SERVICES) {
            service = SERVICES.get(serviceName);
            if (service == null) {
                try {
                    Class<?> type = Class.forName(SERVICE_PACKAGE + serviceName);
                    if (!Modifier.isPublic(type.getModifiers())) {
                        throw new IllegalArgumentException("Unknown service: " + serviceName);
                    }
                    service = type.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Unknown service: " + serviceName, e);
                }
                SERVICES.put(serviceName, service);
            }
            return service;
        }
    }
}
