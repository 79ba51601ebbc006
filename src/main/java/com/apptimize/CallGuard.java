package com.apptimize;

/**
 * Owner of a per-thread state (ThreadLocalState).
 */
class CallGuard {
}
