/*
 * The four calls a component kept in step offers: its hash, start, stop and a snapshot.
 */
package com.apptimize;

/**
 * A component kept in step across processes: its state hash and its lifecycle.
 */
interface SyncListener {
    long computeHash();

    void start();

    void stop();

    void sendSnapshot();
}
