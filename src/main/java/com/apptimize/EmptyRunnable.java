/*
 * A Runnable that does nothing, holding only its EventSink.
 */
package com.apptimize;

class EmptyRunnable
implements Runnable {
    final EventSink owner;

    @Override
    public void run() {
    }

    EmptyRunnable(EventSink owner) {
        this.owner = owner;
    }
}
