/*
 * Gives each thread its own ThreadState, created with a null argument on first get, and holds a
 * CallGuard.
 */
package com.apptimize;

class ThreadLocalState
        extends ThreadLocal<ThreadState>
{
    final CallGuard callGuard;

    ThreadLocalState(CallGuard callGuard)
    {
        this.callGuard = callGuard;
    }

    @Override public ThreadState initialValue()
    {
        return new ThreadState(null);
    }
}
