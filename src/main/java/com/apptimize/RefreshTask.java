/*
 * Runnable that only writes its function name to the verbose log when run.
 */
package com.apptimize;

/**
 * Runs when the experiments have been evaluated again after an attribute change.
 */
class RefreshTask implements Runnable {
    private static final String TAG = RefreshTask.class.getSimpleName();
    final String functionName;

    RefreshTask(EventSink sink, String functionName) {
        this.functionName = functionName;
    }

    @Override
    public void run() {
        Logger.verbose(TAG, functionName);
    }
}
