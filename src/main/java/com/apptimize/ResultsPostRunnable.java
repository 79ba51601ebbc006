package com.apptimize;

class ResultsPostRunnable implements Runnable {
    final ExperimentResults newResultsV3;
    final SyncManager outer;

    ResultsPostRunnable(SyncManager syncManager, ExperimentResults experimentResults) {
        this.outer = syncManager;
        this.newResultsV3 = experimentResults;
    }

    @Override // java.lang.Runnable
    public void run() {
        Flags.runGuarded(SyncManager.CLASS_NAME, new ResultsNotifier(this));
    }
}
