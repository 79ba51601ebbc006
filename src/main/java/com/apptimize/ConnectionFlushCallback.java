/*
 * A flush callback that, on every flush, asks the owner's pipe to run with a delay of zero.
 */
package com.apptimize;

/**
 * The session's flush callback for a SocketConnection: starts the pipe that connects it.
 */
class ConnectionFlushCallback implements FlushCallback {
    final SocketConnection owner;

    ConnectionFlushCallback(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onFlush() {
        owner.pipe.runAfter(0);
    }
}
