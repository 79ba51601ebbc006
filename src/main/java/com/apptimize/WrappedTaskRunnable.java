/*
 * Runnable that runs whatever the owner's task field holds at the moment run is called.
 */
package com.apptimize;

class WrappedTaskRunnable implements Runnable {
    final DeferredTask owner;

    WrappedTaskRunnable(DeferredTask owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.task.run();
    }
}
