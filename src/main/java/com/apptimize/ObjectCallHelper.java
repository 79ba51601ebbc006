package com.apptimize;

public class ObjectCallHelper {
    public static Object call(final Object obj, long signatureId, Object param, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8) {
        return MethodHooks.invokeWithHooks(obj, SignatureRegistry.lookup(Long.valueOf(signatureId)), param, param2, param3, param4, param5, param6, param7, param8);
    }
}
