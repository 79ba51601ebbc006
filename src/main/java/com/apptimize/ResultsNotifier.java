package com.apptimize;

class ResultsNotifier implements Runnable {
    final ResultsPostRunnable owner;

    ResultsNotifier(ResultsPostRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (Observer obs : owner.outer.observers) {
            obs.onResultsChanged(owner.outer.getResult(), owner.newResultsV3);
        }
    }
}
