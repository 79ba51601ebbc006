/*
 * Carries only the sink; ConfigProvider.addListener copies it into its own field.
 */
package com.apptimize;

/**
 * What EventSink registers with its ConfigProvider: it hands the provider the sink whose state updates are
 * evaluated against, before the sink's SyncManager is made.
 */
class ConfigListener {
    final EventSink sink;

    ConfigListener(EventSink sink) {
        this.sink = sink;
    }
}
