/*
 * Forwards each intercepted method call to MethodCallTracker.handleObservedCall, passing only the
 * receiver; the Method and its arguments are ignored.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObservedCallHandler extends MethodListener {
    final MethodCallTracker owner;

    ObservedCallHandler(MethodCallTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCalled(Method method, Object receiver, Object[] args) {
        owner.handleObservedCall(receiver);
    }
}
