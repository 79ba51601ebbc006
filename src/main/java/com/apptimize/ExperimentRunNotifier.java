/*
 * Installs a listener for experiment runs under Apptimize.lock. It sets the listener on the engine
 * when one exists and stores it in Apptimize.experimentRunListener in either case.
 */
package com.apptimize;

final class ExperimentRunNotifier implements Runnable {
    private static final String logTag = ("".intern());
    final Apptimize.OnExperimentRunListener listener;

    ExperimentRunNotifier(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            // When processStateCache exists and its log call returns true, the task stops before
            // installing anything.
            if (Apptimize.processStateCache != null && Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag)) return;
            if (Apptimize.engine != null) Apptimize.engine.setRunListener(listener);
            Apptimize.experimentRunListener = listener;
        }
    }

}
