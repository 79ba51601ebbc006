/*
 * notifySynced holds the class monitor, which notifyAll requires, and wakes every thread waiting
 * on SyncNotifier.class.
 */
package com.apptimize;

/**
 * Wakes those waiting on SyncNotifier.class once the live editor's session has synced.
 */
class SyncNotifier {
    static synchronized void notifySynced() {
        SyncNotifier.class.notifyAll();
    }
}
