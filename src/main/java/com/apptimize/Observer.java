/*
 * Two-method callback: results changed, with a new batch, or a flush was requested.
 */
package com.apptimize;

/**
 * Hears SyncManager's results: a new batch after an evaluation, and a request to flush.
 */
interface Observer {
    void onResultsChanged(boolean usingInitial, EventBatch batch);

    void onFlush();
}
