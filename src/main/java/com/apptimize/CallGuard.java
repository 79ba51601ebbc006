package com.apptimize;

/**
 * Keeps a state per thread.
 */
class CallGuard {
    final ThreadLocalState state = new ThreadLocalState(this);
}
