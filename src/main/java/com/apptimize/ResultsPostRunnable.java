/*
 * Holds a SyncManager and an EventBatch. When run, it passes a ResultsNotifier built from itself
 * to Flags.safeRun under SyncManager's class name.
 */
package com.apptimize;

class ResultsPostRunnable implements Runnable {
    final EventBatch newResultsV3;
    final SyncManager outer;

    ResultsPostRunnable(SyncManager syncManager, EventBatch experimentResults) {
        this.outer = syncManager;
        this.newResultsV3 = experimentResults;
    }

    @Override // java.lang.Runnable
    public void run() {
        Flags.safeRun(SyncManager.CLASS_NAME, new ResultsNotifier(this));
    }
}
