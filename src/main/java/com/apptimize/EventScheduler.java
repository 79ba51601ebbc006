/*
 * Collects work keyed by view, or by the task itself, and drains it all in one main-looper pass.
 * Only one drain is posted at a time, and posted is cleared before running, so work added during a
 * drain posts a new one.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs view work on the main looper. Work scheduled for a view replaces the work still pending
 * for that view.
 */
class EventScheduler {
    static final String TAG = EventScheduler.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Object, Runnable> pending = new LinkedHashMap<Object, Runnable>();
    private boolean posted = false;
    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            posted = false;
            runPending();
        }
    };

    void schedule(Runnable task) {
        add(task, task);
    }

    void schedule(View view, Runnable task) {
        add(view, task);
    }

    private synchronized void add(Object key, Runnable task) {
        // Removing first moves a replaced key to the end of the order: with A and B pending,
        // scheduling B again runs A first, then the new B.
        pending.remove(key);
        pending.put(key, task);
        if (!posted) {
            posted = true;
            handler.post(drain);
        }
    }

    /** Runs the pending work now, on the calling (main) thread. */
    void runPending() {
        List<Runnable> tasks;
        synchronized (this) {
            // The work is taken under the lock but run outside it, so tasks can schedule more
            // work, which waits for the next drain.
            tasks = new ArrayList<Runnable>(pending.values());
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** Brings the views up to date before they are read: nothing stays pending. */
    void clearPending() {
        runPending();
    }
}
