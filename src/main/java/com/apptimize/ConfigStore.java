/*
 * Does two jobs. Its static helpers read the text records kept as files in the SDK folder under
 * the app's files directory; each record is stamped with the file's modification time, and
 * loadRecord deletes a record once it has been read. An instance stands between the live editor
 * and EventSink. apply stamps the arrival time, bumps the sequence number, forwards the update to
 * the sink and notifies listeners. reset zeroes the clock and the sequence and moves to a new
 * session number. The clock fields and counters are guarded by the instance lock.
 */
package com.apptimize;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ConfigStore {
    // The SDK's data folder and the process records kept in it (ProcessStateCache): a record is a
    // text file, stamped with the time it was written.
    static File getDirectory(Context context) {
        // The folder is not created here; reading from a folder that doesn't exist just yields
        // null.
        return new File(context.getFilesDir(), "sdk");
    }

    static File getFile(Context context, String key) {
        // The key is used as the file name inside that folder, as it is.
        return new File(getDirectory(context), key);
    }

    /** Reads a record once: it is deleted as it is read. @return null when there is none */
    static TimestampedValue loadRecord(Context context, Environment environment, String key) {
        File file = getFile(context, key);
        TimestampedValue record = readRecord(file);
        if (record != null) {
            // Deleted only after a successful read; a file that fails to read is left in place for
            // the next attempt.
            file.delete();
        }
        return record;
    }

    /** Reads a record and keeps it. @return null when there is none */
    static TimestampedValue loadSecondaryRecord(Context context, Environment environment, String key) {
        return readRecord(getFile(context, key));
    }

    private static TimestampedValue readRecord(File file) {
        // A missing path or a directory counts as no record.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The timestamp comes from the file's last-modified time, not from its text; the
                // contents are decoded as UTF-8.
                return new TimestampedValue(new Date(file.lastModified()), new String(DataUtils.readFully(in), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.warn(ConfigStore.class.getSimpleName(), file.getName(), e);
            return null;
        }
    }

    // The live editor's side (SyncReporter): the user's attributes, the updates the editor pushes and
    // the clock pair they arrived at.
    private final EventSink sink;
    private final List<StoreListener> listeners = new ArrayList<>();
    private long clientTime;
    private long monotonicTime;
    private long sequenceNumber;
    private int sessionNumber;

    ConfigStore(EventSink sink) {
        this.sink = sink;
    }

    synchronized void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    Map<String, Object> getAttributesByType(UserIdentity type) {
        return sink.getAttributesByType(type);
    }

    void apply(UpdateEvent event) {
        synchronized (this) {
            // The wall clock and the time since boot are sampled together, so getBootTime can work
            // boot time out from the pair.
            clientTime = System.currentTimeMillis();
            monotonicTime = SystemClock.elapsedRealtime();
            sequenceNumber++;
        }
        // The sink and the listeners are called after the lock is released, so the lock is not
        // held while their code runs.
        sink.logEventObject(event);
        notifyListeners();
    }

    void reset() {
        synchronized (this) {
            // The session number is the only value that keeps growing across resets; a new session
            // starts with sequence 0.
            clientTime = monotonicTime = 0;
            sequenceNumber = 0;
            sessionNumber++;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        List<StoreListener> current;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener added
            // during a notification is first told of the next change.
            current = new ArrayList<>(listeners);
        }
        for (StoreListener listener : current) {
            listener.onStoreChanged();
        }
    }

    /** The update carries no server clock: it is anchored on its arrival. */
    synchronized long getServerTime() {
        return clientTime;
    }

    synchronized long getClientTime() {
        return clientTime;
    }

    synchronized long getMonotonicTime() {
        return monotonicTime;
    }

    synchronized long getBootTime() {
        // For example, a client time of 1,000,000 ms and 40,000 ms since boot give a boot time of
        // 960,000 ms; before any apply, or after a reset, both are 0 and so is the result.
        return clientTime - monotonicTime;
    }

    synchronized long getSequenceNumber() {
        return sequenceNumber;
    }

    synchronized int getSessionNumber() {
        return sessionNumber;
    }
}
