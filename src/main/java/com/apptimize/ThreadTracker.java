/*
 * Returns the given thread's id, boxed as a Long.
 */
package com.apptimize;

class ThreadTracker {
    static Long getThreadId(Thread thread) {
        return thread.getId();
    }
}
