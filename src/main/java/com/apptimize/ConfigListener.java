package com.apptimize;

/**
 * What EventSink registers with its ConfigProvider, whose settings never change: nothing to do.
 */
class ConfigListener {
    ConfigListener(EventSink sink) {
    }
}
