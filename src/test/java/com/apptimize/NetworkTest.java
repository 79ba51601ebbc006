/*
 * Tests configuration download paths, property checks, SettingsStore, ProcessStateCache and engine
 * reset against an SDK that is set up before each test. The server URL points at a loopback socket
 * that is listening but never accepts, and a nanoTime path segment makes each test's URL distinct,
 * so log lines can be matched to this run. Some tests read or swap private state by reflection and
 * put it back in a finally block, since the SDK's statics outlive one test. Outcome records which
 * ResponseCallback method a fetch ends in, and waitFor polls for work done on other threads.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket server;
    private String base;

    @Before
    public void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port, the backlog is 1 and accept is never called, so the socket
        // only gives the fetches an address to target.
        server = new ServerSocket(0, 1, loopback);
        // System.nanoTime adds a path segment unique to this test, so earlier tests' log lines
        // never match base.
        base = "http://" + loopback.getHostAddress() + ":" + server.getLocalPort() + "/" + System.nanoTime() + "/";
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(base);
        Apptimize.setup(app, "network-key", options);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void propertiesAreTrimmedCheckedAndAbsentKeysGiveNothing() {
        Properties properties = new Properties();
        // With no keys set, each getter returns null and isEnabledProperty returns false.
        assertNull(ApptimizeEngine.getAppId(properties));
        assertNull(ApptimizeEngine.getEnvironmentName(properties));
        assertNull(ApptimizeEngine.getSyncInterval(properties));
        assertNull(ApptimizeEngine.getOptionalFlag(properties));
        assertFalse(ApptimizeEngine.isEnabledProperty(properties));
        // every allowed key is hidden "": that one is kept, trimmed
        properties.setProperty("", "  id ");
        // A lone allowed key passes validation, and its value is stored trimmed.
        ApptimizeEngine.validateProperties(properties);
        assertEquals("id", ApptimizeEngine.getAppId(properties));
        // Any key outside the allowed set makes validateProperties throw InvalidConfigException;
        // fail() catches the case where it does not.
        properties.setProperty("unknown", "x");
        try {
            ApptimizeEngine.validateProperties(properties);
            fail();
        } catch (InvalidConfigException expected) {
        }
    }

    @Test
    public void fetchOfflineReachesOnOfflineAndOnlineFailsAtTheHiddenMethod() {
        // The downloader is the one setup made for the static refresher.
        ConfigDownloader downloader = Apptimize.refresher.downloader;
        Outcome<JSONObject> online = new Outcome<>();
        // With a network present the fetch is attempted, fails, ends in onFailure exactly once,
        // and logs the ProtocolException under ConfigDownloader.
        downloader.fetchSettings(null, null, online);
        assertEquals(List.of("failure"), online.calls);
        assertTrue(ShadowLog.getLogsForTag("ConfigDownloader").stream()
                .anyMatch(item -> item.msg.contains(ProtocolException.class.getName() + ": Invalid HTTP method")));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the downloader treat the device as offline, so onOffline is
        // the only callback.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        Outcome<Set<String>> offline = new Outcome<>();
        downloader.fetchKeys(null, offline);
        assertEquals(List.of("offline"), offline.calls);
    }

    @Test
    public void refreshTaskRunsTheThreeFetches() throws Exception {
        // setup schedules ConfigRefreshTask at once; each fetch it starts is asked of the server address
        for (String path : new String[] {"experiments", "settings", "keys"}) {
            // Each of the three fetches is found by a log line ending with base plus its path; the
            // path is the assertion message if one is missing.
            assertTrue(path, waitFor(() -> ShadowLog.getLogsForTag("ConfigDownloader").stream()
                    .anyMatch(item -> item.msg.endsWith(base + path))));
        }
        // Once its fetches have been started the refresh is no longer reported as scheduled.
        assertTrue(waitFor(() -> !Apptimize.getCore().isRefreshScheduled()));
    }

    @Test
    public void settingsStoreKeepsValuesUntilCleared() throws Exception {
        SettingsStore store = SettingsStore.getInstance();
        // Values of each type read back as put until clear, after which the defaults are returned.
        store.putBoolean(app, "b", true);
        store.putLong(app, "l", 42L);
        store.putString(app, "s", "text");
        assertTrue(store.getBoolean(app, "b", false));
        assertEquals(42L, store.getLong(app, "l", 0L));
        assertEquals("text", store.getString(app, "s", null));
        store.clear(app);
        assertFalse(store.getBoolean(app, "b", false));
        assertEquals(7L, store.getLong(app, "l", 7L));
        assertNull(store.getString(app, "s", null));

        // the lock file's name is hidden "": it names the files folder, the lock fails, and each operation still runs
        Field lock = SettingsStore.class.getDeclaredField("storage");
        lock.setAccessible(true);
        Object kept = lock.get(store);
        store.initStorage(app);
        try {
            // Writes and reads still work after initStorage, and the boolean read gives its
            // default true because clear removed b.
            store.putLong(app, "l", 42L);
            assertEquals(42L, store.getLong(app, "l", 0L));
            assertTrue(store.getBoolean(app, "b", true));
        } finally {
            // Restoring the kept object leaves the singleton as later tests expect.
            lock.set(store, kept);
        }
    }

    @Test
    public void processStateCacheFileAndGate() {
        // the cache file's name is hidden "": its path is the cache folder, so nothing is written or read back
        assertFalse(Apptimize.processStateCache.writeCacheFile("token"));
        assertTrue(app.getCacheDir().isDirectory());
        // A fresh cache object reads nothing back either, since nothing was written.
        assertNull(new ProcessStateCache(app, new Environment(app, new ApptimizeOptions()), true, false).readCacheFile());
        // the app declares no activities, so none runs in another process
        assertFalse(DeviceUtils.hasActivityInOtherProcess(app));

        Apptimize.OnExperimentRunListener first = (test, variant, firstRun) -> { };
        try {
            // While disabled, log returns false even at VERBOSE.
            assertFalse(Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, "tag", "msg"));
            Apptimize.setOnExperimentRunListener(first);
            // The listener set through the facade is stored in its static field.
            assertSame(first, Apptimize.experimentRunListener);
            Apptimize.processStateCache.setEnabled(true);
            // Once enabled, log returns true for an ASSERTION message.
            assertTrue(Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.ASSERTION, "tag", "msg"));
            Apptimize.setOnExperimentRunListener(null);
            // With the cache enabled, passing null leaves the stored listener in place.
            assertSame(first, Apptimize.experimentRunListener);
        } finally {
            // The finally block turns the cache off and clears the field directly, since the null
            // setter did not clear it.
            Apptimize.processStateCache.setEnabled(false);
            Apptimize.experimentRunListener = null;
        }
    }

    @Test
    public void initializeWipesPreferencesAndDataFolder() throws Exception {
        // The user id is set first so initialize can be shown to remove it from storage.
        Apptimize.getEngine().setUserId("u1");
        File data = ConfigStore.getDirectory(app);
        // mkdirs returns false for an existing folder, so this also requires the data folder to be
        // absent at the start.
        assertTrue(data.mkdirs() && new File(data, "record").createNewFile());
        assertEquals("u1", DeviceUtils.getStoredString(app));
        // initialize removes the stored id and deletes the data folder with its contents.
        Apptimize.getEngine().initialize();
        assertNull(DeviceUtils.getStoredString(app));
        assertFalse(data.exists());
    }

    /**
     * Polls every 20 ms for up to five seconds and returns false rather than throwing, so the
     * caller's assertion message names what was awaited.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Records only the name of each callback, in call order, so a test can assert exactly one
     * outcome.
     */
    static final class Outcome<T> implements ResponseCallback<T> {
        final List<String> calls = new ArrayList<>();

        public void onSuccess(T result, HttpURLConnection connection) {
            calls.add("success");
        }

        public void onNotModified() {
            calls.add("not modified");
        }

        public void onFailure() {
            calls.add("failure");
        }

        public void onOffline() {
            calls.add("offline");
        }
    }
}
