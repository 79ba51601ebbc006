/*
 * Every bridge joins one static list when it is built and stays there. invoke walks that
 * CopyOnWriteArrayList over a snapshot, so bridges added during a call are not reached by it.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps copies of a component in step: a call made here runs the method registered under the
 * same name on every other live copy whose state hash differs from the caller's.
 */
class JsBridge {
    private static final String TAG = JsBridge.class.getSimpleName();
    private static final List<JsBridge> bridges = new CopyOnWriteArrayList<JsBridge>();

    final Object target;
    final Map<String, Method> methods;

    JsBridge(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
        bridges.add(this);
    }

    void invoke(String name, long hash, Object[] args) {
        for (JsBridge peer : bridges) {
            Method method = peer.methods.get(name);
            // A peer is skipped if it is this bridge, lacks the method, wraps another class, or is
            // a SyncListener whose hash equals the caller's; two copies that both hash to 42 skip
            // each other.
            if (peer == this || method == null || peer.target.getClass() != target.getClass()
                    || (peer.target instanceof SyncListener && ((SyncListener) peer.target).computeHash() == hash)) {
                continue;
            }
            try {
                // setAccessible lets private methods run; a failure on one peer is logged and the
                // loop goes on to the rest.
                method.setAccessible(true);
                method.invoke(peer.target, args);
            } catch (Exception e) {
                Logger.error(TAG, name, e);
            }
        }
    }
}
