/*
 * Runnable that only runs the completion callback given at construction, on whatever thread runs
 * it.
 */
package com.apptimize;

/**
 * After the listeners, finishes an event that is not an update: runs the completion callback.
 */
class NewStateTask implements Runnable {
    final Runnable onComplete;

    NewStateTask(SyncManager owner, Runnable onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        onComplete.run();
    }
}
