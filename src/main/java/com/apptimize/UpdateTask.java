/*
 * Bundles what SyncManager.processUpdate needs for one update event so the work can be queued as a
 * Runnable. run passes everything through unchanged and then calls the completion callback.
 */
package com.apptimize;

import java.util.Set;

/**
 * After the listeners, evaluates the current update event, then runs the completion callback.
 */
class UpdateTask implements Runnable {
    final SyncManager owner;
    final UpdateEvent event;
    final EventBatch batch;
    final QueueItem item;
    final Set<Long> completed;
    final EvaluationContext context;
    final Runnable onComplete;

    UpdateTask(SyncManager owner, UpdateEvent event, EventBatch batch, QueueItem item, Set<Long> completed,
               EvaluationContext context, Runnable onComplete) {
        this.owner = owner;
        this.event = event;
        this.batch = batch;
        this.item = item;
        this.completed = completed;
        this.context = context;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        // onComplete runs only if processUpdate returns normally. An exception thrown here skips
        // it.
        owner.processUpdate(event, batch, item, completed, context);
        onComplete.run();
    }
}
