/*
 * Runs the task directly when there are no listeners. Otherwise it hands the event to the second
 * listener's dispatchAlways, whose continuation is the SyncManager.newTask built from the first
 * listener and the task, so the task runs after both listener steps.
 */
package com.apptimize;

/**
 * Runs an event through the listener chain (each step runs the next even on errors), then the task.
 */
final class WrappedTask implements Runnable {
    final PreprocessorPair listeners;
    final Runnable task;
    final Event event;

    WrappedTask(PreprocessorPair listeners, Runnable task, Event event) {
        this.listeners = listeners;
        this.task = task;
        this.event = event;
    }

    @Override
    public void run() {
        // A null pair skips dispatch entirely, and the task runs at once on the current thread.
        if (listeners == null) {
            task.run();
            return;
        }
        listeners.second().dispatchAlways(event, SyncManager.newTask(event, listeners.first(), task));
    }
}
