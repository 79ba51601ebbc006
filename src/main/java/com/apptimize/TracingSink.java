/*
 * EventLogger that ignores metrics, flush, start and stop. For each recorded event it looks the
 * event name up in its SessionState and marks the current entry. It reports priority 0, and
 * notifyListener calls the FlushCallback set through setListener, if one is set.
 */
package com.apptimize;

class TracingSink extends EventLogger {
    private SessionState source;
    private FlushCallback listener = null;

    public TracingSink(SessionState source) {
        this.source = source;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void flush() {
    }

    @Override
    public void recordEvent(String name, String category, long timestamp, Object[] data) {
        // The category, timestamp and data are ignored. Only the event name picks which entry is
        // marked.
        this.source.lookup(name).current().mark();
    }

    @Override
    public void recordMetric(String key, String name, long value, Object[] rest) {
    }

    @Override
    public void setListener(FlushCallback callback) {
        this.listener = callback;
    }

    @Override
    public void notifyListener() {
        // Without a callback set, the call does nothing.
        if(this.listener != null) {
            this.listener.onFlush();
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
