/*
 * Waits at most one second on syncer.uploading; if interrupted, it restores the thread's interrupt
 * flag rather than dropping it.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class AwaitTask implements Runnable {

    final ExperimentSyncer syncer;

    AwaitTask(ExperimentSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public void run() {
        try {
            syncer.uploading.await(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
