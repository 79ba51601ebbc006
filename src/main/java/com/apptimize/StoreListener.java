/*
 * On every store change, calls sendKeys on its SyncReporter.
 */
package com.apptimize;

/**
 * Tells the editor the attribute keys again when SyncReporter's store changes.
 */
class StoreListener {
    final SyncReporter reporter;

    StoreListener(SyncReporter reporter) {
        this.reporter = reporter;
    }

    void onStoreChanged() {
        reporter.sendKeys();
    }
}
