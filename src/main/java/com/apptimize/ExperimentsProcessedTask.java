/*
 * Unregisters a processed-experiments listener under Apptimize.lock, removing it from the engine
 * when one exists and from the static experimentsProcessedListeners collection.
 */
package com.apptimize;

final class ExperimentsProcessedTask implements Runnable {
    final Apptimize.OnExperimentsProcessedListener listener;
    private static final String message = "".intern();

    ExperimentsProcessedTask(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            // When processStateCache exists and its log call returns true, the task returns before
            // removing anything.
            if (Apptimize.processStateCache != null && Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, message)) return;
            if (Apptimize.engine != null) Apptimize.engine.removeExperimentsProcessedListener(listener);
            // The static collection is updated even when engine is null.
            Apptimize.experimentsProcessedListeners.remove(listener);
        }
    }

}
