/*
 * Runs its ExperimentSyncer's flush whenever it is executed.
 */
package com.apptimize;

class TaskRunnable
implements Runnable {
    final ExperimentSyncer owner;

    @Override
    public void run() {
        this.owner.flush();
    }

    TaskRunnable(ExperimentSyncer owner) {
        this.owner = owner;
    }
}
