/*
 * Robolectric tests of the live editor connection. Before each test an EditorServer is started on
 * the loopback address, Apptimize is set up with the live editor enabled and pointed at it, and
 * the engine's SocketConnection is kept. Tests move an activity between foreground and background,
 * drop or message the connection from the server side, and check the connection state and the
 * messages the app sends, polling against a deadline.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.apptimize.stubs.EditorServer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The live editor's connection against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private EditorServer server;
    private SocketConnection transport;
    private ActivityController<Activity> activity;

    @Before
    public void start() throws Exception {
        server = new EditorServer();
        // Waits for the server to start, so getUrl and getPort are valid when the options read
        // them.
        server.startAndWait();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLiveEditorEnabled(true);
        options.setEditorUrl(server.getUrl());
        // the config fetches stop at their hidden HTTP method; no request leaves
        options.setServerUrl("http://127.0.0.1:" + server.getPort() + "/");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "editor-test-key", options);
        // Kept so stop can shut it down after each test.
        transport = Apptimize.getEngine().getDataStore().transport;
    }

    @After
    public void stop() throws Exception {
        // Both sides are shut down after every test, so no connection carries into the next setup.
        transport.shutdown();
        server.stop(1000);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to ten seconds and never fails early. The final assertion
        // re-checks the condition, so one that turns true right at the deadline still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Brings an activity to the foreground; the app sends its keys and variables on connecting. */
    private List<String> foreground() throws Exception {
        // setup() runs create, start and resume, which puts the activity in the foreground.
        activity = Robolectric.buildActivity(Activity.class).setup();
        // Exactly one server-side connection is required, so a duplicate connect fails here.
        await(() -> server.getConnections().size() == 1 && transport.isConnected());
        List<String> received = server.awaitReceived(2, 5000);
        // awaitReceived may return fewer messages than asked for once its wait runs out, so the
        // count is asserted.
        assertEquals(2, received.size());
        return received;
    }

    @Test
    public void foregroundOpensBackgroundClosesAndDropIsReconnected() throws Exception {
        // With no activity in the foreground, nothing may arrive within 500 ms.
        assertTrue(server.awaitReceived(1, 500).isEmpty());
        foreground();
        // Closing from the server side is the drop that the app must recover from.
        server.getConnections().iterator().next().close();
        // the reconnect timer connects again and the app sends keys and variables again
        assertEquals(4, server.awaitReceived(4, 10000).size());
        await(() -> transport.isConnected());
        background();
    }

    private void background() throws Exception {
        // Pausing then stopping the only activity sends the app to the background, and both ends
        // must then show no connection.
        activity.pause().stop();
        await(() -> server.getConnections().isEmpty() && !transport.isConnected());
    }

    @Test
    public void attributeChangeSendsKeysAndVariablesCarryTheirType() throws Exception {
        // "" is the (hidden) list type tag: a list variable goes out as a JSON array only when its type
        // reaches VariableJson
        new ApptimizeVar<>("fruits", "", null, Arrays.asList("apple", "pear"), null);
        assertTrue(foreground().toString().contains("{\"\":[\"apple\",\"pear\"]}"));
        Apptimize.getEngine().setUserAttribute(UserIdentity.defaultType(), "color", "red");
        // Index 2 is the third message, the first one after the two sent on connecting, so it is
        // the one the attribute change caused.
        assertEquals("{\"\":[\"color\"]}", server.awaitReceived(3, 5000).get(2));
    }

    @Test
    public void serverMessageTakesFirstBranchAndMalformedOneIsLogged() throws Exception {
        foreground();
        // Text that isn't JSON must only be logged as an ERROR naming JSONException on
        // SocketConnection's tag. The final check shows the connection survives.
        server.sendToApp("not json");
        await(() -> ShadowLog.getLogsForTag(SocketConnection.logTag).stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains(JSONException.class.getName())));
        // the type is hidden: the message resets the store, whose listener sends the keys again
        server.sendToApp("{\"\":\"\"}");
        // Three is the two messages from connecting plus one resend.
        assertEquals(3, server.awaitReceived(3, 5000).size());
        assertTrue(transport.isConnected());
    }

    @Test
    public void fetchedTestsOutliveTwoTripsToTheBackground() throws Exception {
        // Waits until the experiments from UPDATE have been processed, so T is enrolled before the
        // editor connects.
        EngineTest.applyUpdate();
        foreground();
        background();
        // Restarting and resuming brings the activity back to the foreground, and the transport
        // must reconnect.
        activity.restart().resume();
        await(() -> transport.isConnected());
        background();
        ApptimizeEngine engine = Apptimize.getEngine();
        // After two trips to the background, T is still the only test and color still takes green
        // from its variant.
        assertEquals("[T]", engine.getTestInfos().keySet().toString());
        assertEquals("green", engine.getVariableValue(new ApptimizeVar<String>("color", "string", null, "red", null)));
    }
}
