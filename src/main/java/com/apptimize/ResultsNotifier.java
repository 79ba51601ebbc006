/*
 * Runnable that, when run, tells each observer of the owner's outer object about that object's
 * current result together with the owner's new results.
 */
package com.apptimize;

class ResultsNotifier implements Runnable {
    final ResultsPostRunnable owner;

    ResultsNotifier(ResultsPostRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (Observer observer : owner.outer.observers) {
            observer.onResultsChanged(owner.outer.getResult(), owner.newResultsV3);
        }
    }
}
