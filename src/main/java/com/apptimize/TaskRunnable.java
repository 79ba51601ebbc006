package com.apptimize;

class TaskRunnable
implements Runnable {
    final EventSyncer owner;

    @Override
    public void run() {
        EventSyncer._access$700(this.owner);
    }

    TaskRunnable(EventSyncer owner) {
        this.owner = owner;
    }
}
