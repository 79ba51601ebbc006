/*
 * Listeners are kept per Method, and invokeWithHooks tells each one in registration order before
 * calling the method by reflection; exceptions the method throws come back unwrapped where
 * possible.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Listeners per method; a hooked call tells them, then runs the method. */
public final class MethodHooks {
    private static final Map<Method, List<MethodListener>> listeners = new HashMap<Method, List<MethodListener>>();

    private MethodHooks() {
    }

    public static synchronized void addListenerIfAbsent(Method method, MethodListener listener) {
        List<MethodListener> list = listeners.get(method);
        if (list == null) {
            list = new ArrayList<MethodListener>();
            listeners.put(method, list);
        }
        // A listener already in the method's list, by equals, is not added again.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static Object invokeWithHooks(Object receiver, Method method, Object... params) {
        Object[] args = new Object[method.getParameterTypes().length];
        // Only as many params as the method takes are copied, so extra ones are dropped and too
        // few throw an index exception.
        System.arraycopy(params, 0, args, 0, args.length);
        List<MethodListener> heard;
        synchronized (MethodHooks.class) {
            List<MethodListener> list = listeners.get(method);
            // The list is copied under the lock and listeners run outside it, so a listener may
            // register others without deadlock; new ones apply from the next call.
            heard = list == null ? new ArrayList<MethodListener>() : new ArrayList<MethodListener>(list);
        }
        for (MethodListener listener : heard) {
            listener.onMethodCalled(method, receiver, args);
        }
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // RuntimeExceptions and Errors from the method are rethrown as they are; checked ones
            // are wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
