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
            if (Apptimize.instance != null && Apptimize.instance.shouldIgnore(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag)) return;
            if (Apptimize.listenerRelay != null) Apptimize.listenerRelay.relayRunListener(listener);
            Apptimize.experimentRunListener = listener;
        }
    }

}
