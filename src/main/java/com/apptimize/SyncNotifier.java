package com.apptimize;

/**
 * Wakes those waiting on SyncNotifier.class once the live editor's session has synced.
 */
class SyncNotifier {
    static int syncCount = 0;

    static synchronized void notifySynced() {
        syncCount++;
        SyncNotifier.class.notifyAll();
    }
}
