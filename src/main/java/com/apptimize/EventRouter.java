/*
 * Keeps listener lists by event name and fires them for ExperimentManager. At start it reads the
 * results file and hands the stored batch back to the manager through startSession. The lists are
 * only touched under the router's lock, but listeners are always called outside it, on a copy. The
 * shutdown event fires at most once.
 */
package com.apptimize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells ExperimentManager's listeners when its results change and when it shuts down, and takes up the results
 * that a previous run left in the results file.
 */
class EventRouter {
    static final String RESULTS_EVENT = "results";
    static final String SHUTDOWN_EVENT = "shutdown";
    private static final String TAG = EventRouter.class.getSimpleName();

    interface RouteListener {
        void onEvent();
    }

    private final ExperimentManager owner;
    private final Environment environment;
    final ValueInfo valueInfo;
    private final Map<String, List<RouteListener>> listeners = new HashMap<String, List<RouteListener>>();
    private boolean stopped = false;

    EventRouter(ExperimentManager owner, ApptimizeConfig config, Environment environment) {
        this.owner = owner;
        this.environment = environment;
        this.valueInfo = resultsFile(environment);
    }

    /** The file that keeps ExperimentManager's results. */
    static ValueInfo resultsFile(Environment environment) {
        // The file is named after the results event key.
        return new ValueInfo(ConfigStore.getFile(environment.getContext(), RESULTS_EVENT));
    }

    synchronized void addListener(String event, RouteListener listener) {
        List<RouteListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<RouteListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    /** Takes up the results that a previous run left. */
    void start() {
        try {
            String stored = valueInfo.read();
            // An empty file leaves the manager untouched. Parse failures are reported with this
            // router and the file as details; read failures are only logged.
            if (stored != null) {
                EventBatch batch = EventBatch.fromJson(new JSONObject(stored), environment);
                owner.startSession(batch.getEntryMap(), batch.getEntries());
            }
        } catch (JSONException e) {
            environment.getErrorReporter().reportWithProperties(ErrorCode.JSON_ERROR, new ErrorDetailsMap(this, valueInfo, e));
        } catch (IOException e) {
            Logger.warn(TAG, e.getMessage(), e);
        }
    }

    void notifyChanged() {
        fire(RESULTS_EVENT);
    }

    void shutdown() {
        // The flag is checked and set under the lock, so concurrent calls fire the shutdown event
        // only once.
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        fire(SHUTDOWN_EVENT);
    }

    private void fire(String event) {
        List<RouteListener> list;
        synchronized (this) {
            // Copying under the lock lets listeners be registered while an event is being
            // delivered; an event with no listeners delivers nothing.
            list = listeners.containsKey(event) ? new ArrayList<RouteListener>(listeners.get(event)) : new ArrayList<RouteListener>();
        }
        for (RouteListener listener : list) {
            listener.onEvent();
        }
    }
}
