/*
 * Four static executors built on one ThreadFactory that marks every thread as a daemon. main is a
 * single thread for scheduled work, and worker is a cached pool that grows as needed. taskExecutor
 * and callbackExecutor are each a single thread that runs its tasks one at a time, in the order
 * they were submitted.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared executors; their threads never keep the app's process alive.
 */
class TaskExecutors {
    private static final ThreadFactory daemons = runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    };

    static final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(daemons);
    static final ExecutorService worker = Executors.newCachedThreadPool(daemons);
    static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(daemons);
    static final Executor callbackExecutor = Executors.newSingleThreadExecutor(daemons);
}
