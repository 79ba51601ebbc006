package com.apptimize;

class TaskRunnable
implements Runnable {
    final ExperimentSyncer owner;

    @Override
    public void run() {
        ExperimentSyncer._access$700(this.owner);
    }

    TaskRunnable(ExperimentSyncer owner) {
        this.owner = owner;
    }
}
