/*
 * Wraps one SyncController so pausing it can be scheduled as a Runnable; each run calls pause.
 */
package com.apptimize;

class NodeRunnable implements Runnable {

    final ViewTreeWalker walker;
    final SyncController node;

    NodeRunnable(ViewTreeWalker walker,
            SyncController node){
        this.walker = walker;
        this.node = node;
    }

    @Override public void run() {
        node.pause();
    }
}
