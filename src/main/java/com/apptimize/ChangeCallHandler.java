/*
 * Forwards each intercepted method call to MethodCallTracker.handleChangeCall, passing only the
 * receiver; the Method and its arguments are ignored.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ChangeCallHandler extends MethodListener {
    final MethodCallTracker owner;

    ChangeCallHandler(MethodCallTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCalled(Method method, Object object, Object[] args) {
        owner.handleChangeCall(object);
    }
}
