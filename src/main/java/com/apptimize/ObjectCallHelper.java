/*
 * Resolves a numeric signature id through SignatureRegistry and invokes it on the receiver via
 * MethodHooks, passing exactly eight argument slots and returning the call's result.
 */
package com.apptimize;

public class ObjectCallHelper {
    public static Object call(final Object receiver, long signatureId, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        return MethodHooks.invokeWithHooks(receiver, SignatureRegistry.lookup(Long.valueOf(signatureId)), arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
