/*
 * Leaves recording and listener handling to subclasses and fixes the call order in the final
 * wrappers: start always runs onStart before notifyListener, so the listener is told only after
 * the session has started.
 */
package com.apptimize;

/**
 * A sink for the SDK's trace events. It is also the session that Environment.getSession() gives:
 * starting it tells its flush listener (SocketConnection connects then).
 */
abstract class EventLogger {
    public abstract int getPriority();

    public abstract void flush();

    public abstract void recordEvent(String name, String category, long timestamp, Object[] data);

    public abstract void recordMetric(String key, String name, long value, Object[] rest);

    public abstract void setListener(FlushCallback callback);

    public abstract void notifyListener();

    public abstract void onStart();

    public abstract void onStop();

    final void setFlushCallback(FlushCallback callback) {
        setListener(callback);
    }

    final void start() {
        onStart();
        notifyListener();
    }

    /**
     * Stopping runs only onStop; the listener is not told.
     */
    final void stop() {
        onStop();
    }
}
