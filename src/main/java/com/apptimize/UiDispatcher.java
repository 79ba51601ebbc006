/*
 * post passes each runnable straight to the executor given at construction.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Hands callbacks to the app to the callback executor.
 */
class UiDispatcher {
    private final Executor executor;

    UiDispatcher(Executor executor) {
        this.executor = executor;
    }

    void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
