/*
 * Drives uploads of EventSink's data. schedule and syncNow queue work on TaskExecutors.main, and
 * flush hands the sync back to the sink. upload builds the request with EntryBuilder, runs it on
 * the calling thread and returns whatever connection the task left in its EntryStore. attach must
 * come before flush, which uses sink without a null check, and once shutDown sets stopped no entry
 * point starts new work.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Uploads EventSink's results and event log through ConfigDownloader, now or after the sync interval.
 * A failed upload changes nothing, so the results go with the next one.
 */
class ExperimentSyncer implements FlushController {
    private static final String TAG = ExperimentSyncer.class.getSimpleName();
    static final String UPLOAD_PATH = "results";

    EventSink sink;
    private final ConfigDownloader downloader;
    private final long intervalMs;
    private ScheduledFuture<?> scheduled;
    volatile CountDownLatch uploading = new CountDownLatch(0);
    private volatile boolean stopped = false;

    ExperimentSyncer(ConfigDownloader downloader, long intervalMs) {
        this.downloader = downloader;
        this.intervalMs = intervalMs;
    }

    void attach(EventSink sink) {
        this.sink = sink;
    }

    /** Uploads after the sync interval, unless an upload is already waiting. */
    synchronized void schedule() {
        // A pending scheduled upload absorbs further calls, so many changes within one interval
        // lead to a single upload.
        if (stopped || (scheduled != null && !scheduled.isDone())) {
            return;
        }
        scheduled = TaskExecutors.main.schedule(new FlushTask(this), intervalMs, TimeUnit.MILLISECONDS);
    }

    void syncNow() {
        if (!stopped) {
            TaskExecutors.main.execute(new TaskRunnable(this));
        }
    }

    @Override
    public void flush() {
        if (!stopped) {
            sink.submitSync();
        }
    }

    void requestUpload(EntryBuilder builder, EntryStore store) {
        // A fresh latch replaces uploading before the request, and the finally block counts it
        // down even when building the JSON fails, so a thread waiting on it is released.
        CountDownLatch latch = new CountDownLatch(1);
        uploading = latch;
        try {
            store.connection = downloader.requestConnection(UPLOAD_PATH, builder.build());
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            latch.countDown();
        }
    }

    /** @return the server's connection, or null when the upload failed */
    HttpURLConnection upload(List entries, QueueItem item, EventBatch batch, Map attributeSnapshot, Map attributes,
                             long lastSync, List messages, SyncedState state) {
        EntryStore store = new EntryStore();
        // run is called directly, so the upload finishes on the caller's thread before the
        // connection is read.
        new EntryFlushTask(this, new EntryBuilder(entries, item, batch, attributeSnapshot, attributes, lastSync, messages),
                store).run();
        return store.connection;
    }

    /** Stops further uploads and waits a moment for one that is under way. */
    void shutDown() {
        synchronized (this) {
            stopped = true;
            if (scheduled != null) {
                // cancel(false) drops a waiting upload but doesn't interrupt one already running.
                scheduled.cancel(false);
            }
        }
        new AwaitTask(this).run();
    }
}
