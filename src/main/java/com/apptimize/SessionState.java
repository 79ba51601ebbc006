/*
 * Keeps one Trace per name, created on the first lookup and returned again afterwards, so all
 * callers using the same name mark one shared timestamp.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Named traces of the session: each keeps the time it was last marked.
 */
class SessionState {
    private final Map<String, Trace> traces = new HashMap<String, Trace>();

    synchronized Trace lookup(String name) {
        Trace trace = traces.get(name);
        if (trace == null) {
            trace = new Trace();
            traces.put(name, trace);
        }
        return trace;
    }

    static class Trace {
        /**
         * Volatile, so a mark made on one thread is seen by readers on other threads without the
         * map's lock.
         */
        volatile long lastMark;

        Trace current() {
            return this;
        }

        void mark() {
            lastMark = System.currentTimeMillis();
        }
    }
}
