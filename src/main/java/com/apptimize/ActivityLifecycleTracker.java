/*
 * Tracks whether any activity of the app is in the foreground and sends start and stop transitions
 * to registered ActivityCallbacks listeners. The static handlers feed it: handleActivityVisible
 * records a visible activity, and onActivityStarted runs only when that activity goes into an
 * empty set; handleAllActivitiesGone calls scheduleStop, which arms a StopTimer built around a
 * StopRunnable for this tracker. notifyForeground then turns a pending stop into a real one. A
 * TrackerState field, guarded by this object's monitor, records the phase. activityState and
 * currentActivity remember the last broadcast so addCallback can replay it to a late listener.
 * Listener calls run after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleObservable, MarkerInterface {
    /**
     * Assigned last in the static initializer as the class's simple name and used as the log tag
     * for this class's warnings.
     */
    private final static String tag;
    private TrackerState state;
    private StopTimer stopTimer;
    /**
     * Copy-on-write, so a broadcast loop iterates a snapshot and a listener added mid-broadcast
     * cannot cause a ConcurrentModificationException.
     */
    private List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keys are held weakly, so an activity that is garbage collected leaves the set without an
     * explicit removal.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> createdActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private ActivityState activityState = ActivityState.NONE;
    /**
     * Weak so the tracker does not keep the last started activity alive; get() returns null once
     * it is collected, and then notifyListener replays nothing.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private final ProcessStateCache stateCache;
    private final Environment environment;
    /**
     * Four entries filled by the static initializer: 0 and 1 are warning messages, and 2 and 3 are
     * the class and method name that isInStackTrace looks for.
     */
    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Each pass of the outer loop turns one encoded string into a char array, XORs each char
        // with a key picked by its position, interns the result and stores it in the next slot.
        // currentCase starts at -1, so the default branch fills slot 0; cases 0, 1 and 2 then fill
        // slots 1, 2 and 3. Case 2 publishes the array and sets tag.
        String[] result = new String[4];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            // mode 0 transforms the char at pos and mode 1 checks whether the buffer is finished,
            // so a longer buffer starts with the check.
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key repeats every five positions, so position 5 uses the same key as
                        // position 0.
                        switch (pos % 5) {
                            case 0:
                                key = 9;
                                break;
                            case 1:
                                key = 125;
                                break;
                            case 2:
                                key = 94;
                                break;
                            case 3:
                                key = 56;
                                break;
                            default:
                                key = 19;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                // Once pos reaches limit, every char has been transformed. Otherwise mode is set
                // back to 0 to transform the next one.
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            target = result;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = result;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            strings = result;
                            tag = ActivityLifecycleTracker.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = decoded;
                            target = result;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    /**
     * The stop timer is created once here and reused by every scheduleStop. If appLifecycle is
     * null, no lifecycle callbacks are installed for this tracker.
     */
    public ActivityLifecycleTracker(AppLifecycle appLifecycle, Environment environment, ProcessStateCache stateCache) {
        boolean enabled = Flags.enabled;
        this.stateCache = stateCache;
        this.environment = environment;
        this.stopTimer = environment.getTaskFactory().createStopTimer(new StopRunnable(this));
        this.state = TrackerState.INITIAL;
        if(appLifecycle != null) {
            appLifecycle.register(new ActivityLifecycleCallbacks(this));
        }

        if(enabled) {
            Logger.enabled = !Logger.enabled;
        }

    }

    @Override
    public void addCallback(ActivityCallbacks listener) {
        // The current state is replayed before the listener is added, so the replay and the
        // following broadcasts do not both deliver the same transition to it.
        this.notifyListener(listener);
        this.listeners.add(new ListenerEntry(this.stateCache, listener));
    }

    // Replays the current lifecycle state to a newly added listener.
    private void notifyListener(ActivityCallbacks listener) {
        boolean enabled = Flags.enabled;
        // With no live current activity (none started yet, or it was collected), nothing is
        // replayed.
        Activity activity = this.currentActivity.get();
        if(activity != null) {
            notify: {
                // With Flags.enabled false, FIRST_START replays only onFirstStart, STOPPED replays
                // only onStop, RESTART replays only onStart, and NONE replays nothing.
                switch(this.activityState) {
                    case FIRST_START:
                        listener.onFirstStart(activity);
                        if(enabled) {
                            break;
                        }
                        return;
                    case STOPPED:
                        break;
                    case RESTART:
                        break notify;
                    default:
                        return;
                }
                listener.onStop();
                if(!enabled) {
                    return;
                }
            }
            listener.onStart(activity);
        }

    }

    /**
     * A stop is completed only from STOP_PENDING. If an activity started after scheduleStop, the
     * state is already STARTED, this call does nothing, and listeners never see onStop.
     */
    final void notifyForeground() {
        boolean enabled = Flags.enabled;
        boolean stopped;
        synchronized(this) {
            if(this.state == TrackerState.STOP_PENDING) {
                this.state = TrackerState.STOPPED;
                stopped = true;
                if(enabled) {
                    stopped = false;
                }
            } else {
                stopped = false;
            }
        }

        // The state change happens inside the lock, while the listener callbacks run outside it,
        // so a callback that calls back into the tracker does not hold its monitor.
        if(stopped) {
            this.activityState = ActivityState.STOPPED;
            Iterator<ListenerEntry> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                iterator.next().onStop();
                if(enabled) {
                    return;
                }
            }
        }

    }

    /**
     * A stop is armed only from INITIAL or STARTED. A second request while a stop is pending or
     * done only logs strings[1].
     */
    private synchronized void scheduleStop(boolean stopNow) {
        if(this.state != TrackerState.STOP_PENDING && this.state != TrackerState.STOPPED) {
            this.state = TrackerState.STOP_PENDING;
            // With Flags.enabled false, stopNow runs the timer at once and returns. Otherwise
            // control falls through to the delayed runAfter(600L).
            if(stopNow) {
                this.stopTimer.runNow();
                if(!Flags.enabled) {
                    return;
                }
            }

            this.stopTimer.runAfter(600L);
            return;
        }
        Logger.warn(tag, strings[1]);
    }

    /**
     * The state is decided under the lock. With Flags.enabled false: INITIAL becomes STARTED with
     * a first-start event; STOPPED becomes STARTED with a restart event; STOP_PENDING becomes
     * STARTED with no event, which cancels the pending stop; STARTED only logs strings[0].
     */
    private void onActivityStarted(Activity activity) {
        boolean enabled = Flags.enabled;
        boolean firstStart = false;
        boolean triggerEvent = false;

        synchronized(this) {
            update: {
                restart: {
                    launch: {
                        switch(this.state) {
                            case STARTED:
                                Logger.warn(tag, strings[0]);
                                if(enabled) {
                                    break;
                                }
                                break update;
                            case STOP_PENDING:
                                break;
                            case INITIAL:
                                break launch;
                            case STOPPED:
                                break restart;
                            default:
                                break update;
                        }
                        this.state = TrackerState.STARTED;
                        if(!enabled) {
                            break update;
                        }
                    }
                    this.state = TrackerState.STARTED;
                    triggerEvent = true;
                    firstStart = true;
                    if(!enabled) {
                        break update;
                    }
                }
                this.state = TrackerState.STARTED;
                triggerEvent = true;
            }
        }

        if(triggerEvent) {
            // Recorded before broadcasting, so a listener added later gets the same event through
            // notifyListener.
            this.activityState = firstStart?ActivityState.FIRST_START:ActivityState.RESTART;
            this.currentActivity = new WeakReference<>(activity);
            Iterator<ListenerEntry> iterator = this.listeners.iterator();

            // With Flags.enabled false, continue goes back to the loop test, which stays true. So
            // on a first start each listener gets onFirstStart only, and on a restart each gets
            // onStart.
            do {
                if(!iterator.hasNext()) {
                    return;
                }
                ActivityCallbacks callbacks = iterator.next();
                if(firstStart) {
                    callbacks.onFirstStart(activity);
                    if(!enabled) {
                        continue;
                    }
                }

                callbacks.onStart(activity);
            } while(!enabled);
        }

    }

    /**
     * Walks the current thread's frames and returns true on the first frame whose class and method
     * names equal strings[2] and strings[3]. It returns false when no frame matches.
     */
    final boolean isInStackTrace() {
        boolean enabled = Flags.enabled;

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int length = stack.length;

        for(int i = 0; i < length; ++i) {
            StackTraceElement elem = stack[i];
            if(elem.getClassName().equals(strings[2]) && elem.getMethodName().equals(strings[3])) {
                return true;
            }

            if(enabled) {
                break;
            }
        }

        return false;
    }

    private void addStartedActivity(Activity activity) {
        boolean firstStart;
        synchronized(this) {
            // isEmpty is read before the add, so only the move from an empty set to a non-empty
            // one starts the tracker. For example, if A then B become visible, only A triggers
            // onActivityStarted. The same activity added twice does not trigger it again.
            firstStart = this.startedActivities.isEmpty();
            this.startedActivities.add(activity);
        }

        if(firstStart) {
            this.onActivityStarted(activity);
        }

    }

    /**
     * Kept in a weak set under the monitor, like startedActivities, so a collected activity drops
     * out by itself.
     */
    final synchronized void addCreatedActivity(Activity activity) {
        this.createdActivities.add(activity);
    }

    final synchronized void removeCreatedActivity(Activity activity) {
        this.createdActivities.remove(activity);
    }

    /**
     * Static entry point that lets lifecycle callback classes reach the private
     * addStartedActivity.
     */
    static void handleActivityVisible(ActivityLifecycleTracker tracker, Activity activity) {
        tracker.addStartedActivity(activity);
    }

    /**
     * Static entry point to the private scheduleStop. stopNow chooses an immediate timer run over
     * the delayed one.
     */
    static void handleAllActivitiesGone(ActivityLifecycleTracker tracker, boolean stopNow) {
        tracker.scheduleStop(stopNow);
    }
}
