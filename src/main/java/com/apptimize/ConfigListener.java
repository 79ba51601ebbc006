package com.apptimize;

import java.util.Collections;

/**
 * Evaluates the experiments again when the configuration provider changes.
 */
class ConfigListener {
    final EventSink sink;

    ConfigListener(EventSink sink) {
        this.sink = sink;
    }

    void onConfigChanged() {
        sink.refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
