/*
 * Runnable wrapper that calls flush on its FlushController when run.
 */
package com.apptimize;

class FlushTask implements Runnable {
    final FlushController owner;

    FlushTask(FlushController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.flush();
    }

}
