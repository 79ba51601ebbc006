/*
 * Runnable that captures an evaluation's inputs. When run, it may add the item to the owner's
 * current queue, then dispatches the pending work, all under the owner's lock.
 */
package com.apptimize;

import java.util.Set;

/**
 * After the listeners, makes the new item current unless a higher-priority one is, and evaluates it.
 */
class ReconcileTask implements Runnable {
    final SyncManager owner;
    final int priority;
    final QueueItem item;
    final UpdateEvent event;
    final EventBatch batch;
    final Set<Long> completed;
    final EvaluationContext context;

    ReconcileTask(SyncManager owner, int priority, QueueItem item, UpdateEvent event, EventBatch batch,
                  Set<Long> completed, EvaluationContext context) {
        this.owner = owner;
        this.priority = priority;
        this.item = item;
        this.event = event;
        this.batch = batch;
        this.completed = completed;
        this.context = context;
    }

    @Override
    public void run() {
        // Locking the owner keeps the peek, the add and the dispatch together against other code
        // synchronized on it.
        synchronized (owner) {
            QueueItem current = owner.currentQueue.peek();
            // Ties go to the new item: if the current item has priority 3, a new item of priority
            // 3 or higher is added and one of priority 2 is not. Dispatch runs either way.
            if (current == null || current.getEvent().getPriority() <= priority) {
                owner.currentQueue.add(item);
            }
            owner.dispatchPending(event, batch, item, completed, context);
        }
    }
}
