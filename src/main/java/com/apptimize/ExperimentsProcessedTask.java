package com.apptimize;

final class ExperimentsProcessedTask implements Runnable {
    final Apptimize.OnExperimentsProcessedListener listener;
    private static final String logTag = "".intern();

    ExperimentsProcessedTask(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            if (Apptimize.instance != null && Apptimize.instance.shouldIgnore(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag)) return;
            if (Apptimize.listenerRelay != null) Apptimize.listenerRelay.relayProcessedListener(listener);
            Apptimize.experimentsProcessedListeners.remove(listener);
        }
    }

}
