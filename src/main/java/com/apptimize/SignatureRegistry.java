/*
 * A process-wide map from signature id to Method. register and lookup are synchronized on the
 * class, registering an id a second time replaces its method, and an unknown id gives null.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Maps the signature ids used by rewritten call sites to their methods. */
public final class SignatureRegistry {
    private static final Map<Long, Method> methods = new HashMap<Long, Method>();

    private SignatureRegistry() {
    }

    public static synchronized void register(long signatureId, Method method) {
        methods.put(signatureId, method);
    }

    public static synchronized Method lookup(Long signatureId) {
        return methods.get(signatureId);
    }
}
