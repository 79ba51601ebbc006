/*
 * A Runnable that passes itself, wrapped in a WrappedTaskRunnable, to Flags.safeRun under its own
 * tag.
 */
package com.apptimize;

/**
 * Runs a task, logging what it throws.
 */
class DeferredTask implements Runnable {
    private static final String TAG = DeferredTask.class.getSimpleName();
    final Runnable task;

    DeferredTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Flags.safeRun(TAG, new WrappedTaskRunnable(this));
    }
}
