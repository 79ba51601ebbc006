/*
 * Runnable that calls connect() on its SocketConnection, on whatever thread runs it.
 */
package com.apptimize;

/**
 * Run by SocketConnection's pipe timer once its session asks for the connection.
 */
class PipeTask implements Runnable {
    final SocketConnection owner;

    PipeTask(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.connect();
    }
}
