/*
 * A link in a chain of states, each one pointing to the state it was created under.
 */
package com.apptimize;

/**
 * One thread's state under a CallGuard.
 */
class ThreadState {
    final ThreadState parent;

    ThreadState(ThreadState parent) {
        this.parent = parent;
    }
}
