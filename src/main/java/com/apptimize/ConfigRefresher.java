/*
 * Runs one refresh as three fetches through ConfigDownloader, each with a RefreshCallback tagged
 * with its kind. A body that arrives goes to onFetched. For experiments, onFetched logs an
 * UpdateEvent into the sink; for settings, it applies the body to the gate. It then stores the
 * response's version in that kind's slot. For keys, only the version is kept. The versions array
 * lasts from one refresh to the next and is passed with the next fetch of the same kind.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetches of one configuration refresh (Apptimize.refreshConfig). New experiments go to SyncManager as an
 * UpdateEvent (through EventSink's server path), new settings to the process gate; each fetch keeps the version the server
 * gave, so that the next one can be answered "not modified".
 */
final class ConfigRefresher {
    private static final String TAG = ConfigRefresher.class.getSimpleName();
    /**
     * The kinds also index versions: 0 for experiments, 1 for settings, 2 for keys.
     */
    static final int EXPERIMENTS = 0;
    static final int SETTINGS = 1;
    static final int KEYS = 2;

    final ConfigDownloader downloader;
    final Environment env;
    final ProcessStateCache gate;
    final EventSink sink;
    /**
     * All slots start null, so the first fetch of each kind is given null as its version.
     */
    final String[] versions = new String[3];

    ConfigRefresher(ConfigDownloader downloader, Environment env, ProcessStateCache gate, EventSink sink) {
        this.downloader = downloader;
        this.env = env;
        this.gate = gate;
        this.sink = sink;
    }

    /** Runs the three fetches on the calling thread. */
    void refresh() {
        downloader.fetchExperiments(versions[EXPERIMENTS], null, new RefreshCallback<JSONObject>(this, EXPERIMENTS));
        downloader.fetchSettings(versions[SETTINGS], null, new RefreshCallback<JSONObject>(this, SETTINGS));
        downloader.fetchKeys(versions[KEYS], new RefreshCallback<Set<String>>(this, KEYS));
    }

    void onFetched(int kind, Object result, String version) {
        if (kind == EXPERIMENTS) {
            try {
                sink.logEvent(UpdateEvent.fromJson((JSONObject) result, env), "", null);
            } catch (JSONException e) {
                // A bad experiments body returns before the version is stored, so the next refresh
                // asks again with the old version and can't be told "not modified" for this body.
                Logger.error(TAG, e.getMessage(), e);
                return;
            }
        } else if (kind == SETTINGS) {
            gate.applyRemoteSets((JSONObject) result);
        }
        // Also reached for settings and keys; for keys the result itself is dropped and only the
        // version is kept.
        versions[kind] = version;
    }

    static final class RefreshCallback<T> implements ResponseCallback<T> {
        final ConfigRefresher owner;
        final int kind;

        RefreshCallback(ConfigRefresher owner, int kind) {
            this.owner = owner;
            this.kind = kind;
        }

        @Override
        public void onSuccess(T result, HttpURLConnection connection) {
            // A null body is ignored and leaves that kind's stored version untouched.
            if (result != null) {
                owner.onFetched(kind, result, ConfigDownloader.versionOf(connection));
            }
        }

        @Override
        public void onNotModified() {
            Logger.debug(TAG, "not modified: " + kind);
        }

        @Override
        public void onFailure() {
            Logger.warn(TAG, "fetch failed: " + kind);
        }

        @Override
        public void onOffline() {
            Logger.debug(TAG, "offline: " + kind);
        }
    }
}
