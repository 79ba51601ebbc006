/*
 * Runnable that defers firing the sink's run listener for one experiment, passing along whether
 * this is its first run.
 */
package com.apptimize;

class RunListenerTask implements Runnable {
    final EventSink sink;
    final ExperimentInfo experiment;
    final boolean firstRun;

    RunListenerTask(EventSink sink, ExperimentInfo experiment, boolean firstRun) {
        this.sink = sink;
        this.experiment = experiment;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        sink.fireRunListener(experiment, firstRun);
    }
}
