/*
 * Tests how the engine counts events and metrics for a test the device is enrolled in, keeps them
 * when their upload fails, keeps user attributes per identity and re-evaluates on a change, and
 * stores the user id. Each test starts the SDK through start, which points the server and editor
 * at a port that has just been closed, so network work fails without reaching anything. configure
 * feeds a configuration in through EngineTest.fetch and drains the main looper, so the work it
 * posted has run before the assertions. The metrics test reads the private metricsRecorder by
 * reflection to compare batch contents and versions.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** Events, metrics and their upload; user attributes and the user id. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Starts the SDK as an app does, its server and editor at a closed port on 127.0.0.1. */
    private static ApptimizeEngine start(boolean liveEditor) throws Exception {
        // ServerSocket(0) takes a free port and try-with-resources closes it at once, so
        // connections to that port are expected to be refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl("http://127.0.0.1:" + closed);
        options.setEditorUrl("ws://127.0.0.1:" + closed);
        options.setLiveEditorEnabled(liveEditor);
        // setup runs each time start is called; the last test calls start twice and relies on the
        // second engine reading what the first stored.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", options);
        return Apptimize.getEngine();
    }

    /**
     * Hands over a configuration as a refresh does: one test, variant 7, asking for result 5. With the
     * hidden digest no user has a bucket, so the variant is on when the device chooses it.
     */
    private static void configure(EventSink sink, boolean choose) throws Exception {
        EngineTest.fetch("{'config':{'':[{'id':7,'name':'v','variants':[{'key':'k'}]}]},'groups':[],'storage':{},"
                + "'results':[5],'priority':1,'experiments':[[3,'test',7,'variant',1,1,null]],'version':1}");
        // Only a chosen test has its metrics recorded, which the metrics test needs and the
        // attribute test avoids by passing false.
        if (choose) {
            sink.selectExperiment(7L);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the logged messages for one tag, in the order ShadowLog recorded them.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void metricsOfAnEnrolledTestChangeAndStayWhenTheUploadFails() throws Exception {
        ApptimizeEngine engine = start(false);
        EventSink sink = engine.getExperimentService();
        configure(sink, true);
        // The recorder is private to EventSink, so it is read by reflection and cast to
        // ExperimentManager.
        Field field = EventSink.class.getDeclaredField("metricsRecorder");
        field.setAccessible(true);
        ExperimentManager manager = (ExperimentManager) field.get(sink);
        // The version is read before any tracking, so the count of changes made by the six calls
        // below can be checked.
        long version = manager.currentBatch().getVersion();

        // Worked totals: opened counts 1; spent adds 2.5 then 1.0 for 3.5; level is set to 3 then
        // 4 and keeps the last value; the METRIC custom event is stored under metric:shared with
        // 1.0.
        engine.trackEvent("opened");
        engine.recordMetric("spent", 2.5);
        Apptimize.track("spent", 1.0);
        engine.setMetric("level", 3);
        engine.setMetric("level", 4);
        engine.trackCustomEvent("shared", EventType.METRIC, Collections.<String, Object>emptyMap());

        EventBatch batch = manager.currentBatch();
        Map<String, Double> expected = new HashMap<String, Double>();
        expected.put("opened", 1.0);
        expected.put("spent", 3.5);
        expected.put("level", 4.0);
        expected.put("metric:shared", 1.0);
        assertEquals(expected, batch.getEntryMap().get(7L).metrics.values);
        // Every one of the six calls bumps the batch version by one, including the repeated
        // setMetric.
        assertEquals(version + 6, batch.getVersion());
        List<Object> events = new ArrayList<Object>();
        // Only messages of type event are kept, in order; each call makes its own event, so spent
        // and level appear twice.
        for (Map<String, Object> message : sink.eventRecorder.getPendingMessages()) {
            if ("event".equals(message.get("type"))) {
                events.add(message.get("name"));
            }
        }
        assertEquals(Arrays.asList("opened", "spent", "spent", "level", "level", "shared"), events);

        // the upload's request fails on its hidden HTTP method: nothing is marked as sent
        ShadowLog.clear();
        // The pending count is taken first so the upload can be shown to leave the queue as it
        // was.
        int pending = sink.eventRecorder.getPendingMessages().size();
        // run is called directly, so the upload finishes on the test thread before the log is
        // read.
        new SubmitSyncTask(sink).run();
        boolean failed = false;
        for (String message : logs(ConfigDownloader.LOG_TAG)) {
            // The failure is recognised by a ConfigDownloader message that begins with the upload
            // path, a newline and the ProtocolException.
            failed |= message.startsWith(ExperimentSyncer.UPLOAD_PATH + "\njava.net.ProtocolException");
        }
        assertTrue(failed);
        // After the failed upload the batch object, the sync time and the queue size are all
        // unchanged.
        assertSame(batch, manager.currentBatch());
        assertEquals(-1L, manager.getLastSyncTime());
        assertEquals(pending, sink.eventRecorder.getPendingMessages().size());
    }

    @Test
    public void userAttributesArePerIdentityAndAChangeReEvaluatesAndReachesTheEditor() throws Exception {
        // The live editor is on here, so attribute changes are logged under the SocketConnection
        // tag.
        ApptimizeEngine engine = start(true);
        EventSink sink = engine.getExperimentService();
        configure(sink, false);
        // Logs from setup and configure are dropped so only messages caused by the attribute calls
        // are matched.
        ShadowLog.clear();

        SyncedState evaluated = sink.getCurrentState();
        engine.setUserAttribute(UserIdentity.API, "plan", "gold");
        // A new attribute value yields a new state object, which shows the configuration was
        // evaluated again.
        assertNotSame(evaluated, sink.getCurrentState());
        // The first argument prints the whole log if the editor message naming plan is missing.
        assertTrue(logs("SocketConnection").toString(), logs("SocketConnection").contains("{\"\":[\"plan\"]}"));

        evaluated = sink.getCurrentState();
        engine.setUserAttribute(UserIdentity.API, "plan", "gold");
        // Setting the same value again keeps the same state object, so an unchanged attribute does
        // no re-evaluation.
        assertSame(evaluated, sink.getCurrentState());

        // CUSTOM attributes are held apart from API ones, and adding one still re-evaluates.
        engine.setUserAttributes(UserIdentity.CUSTOM, Collections.<String, Object>singletonMap("age", 30));
        assertNotSame(evaluated, sink.getCurrentState());
        assertEquals(Collections.singletonMap("plan", "gold"), engine.getUserAttributes(UserIdentity.API));
        assertEquals(Collections.singletonMap("age", 30), engine.getUserAttributes(UserIdentity.CUSTOM));

        evaluated = sink.getCurrentState();
        // Clearing API leaves the CUSTOM map intact and sends an empty name list to the editor.
        engine.clearUserAttributes(UserIdentity.API);
        assertNotSame(evaluated, sink.getCurrentState());
        assertTrue(engine.getUserAttributes(UserIdentity.API).isEmpty());
        assertEquals(Collections.singletonMap("age", 30), engine.getUserAttributes(UserIdentity.CUSTOM));
        assertTrue(logs("SocketConnection").contains("{\"\":[]}"));
    }

    @Test
    public void theUserIdSetIsGivenBackAndStoredForTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApptimizeEngine engine = start(false);
        // An API attribute is set first to show that setting the user id clears it.
        engine.setUserAttribute(UserIdentity.API, "plan", "gold");

        engine.setUserId("u1");
        assertEquals("u1", engine.getUserId());
        // The id is written through DeviceUtils as well as kept on the engine.
        assertEquals("u1", DeviceUtils.getStoredString(app));
        assertTrue(engine.getUserAttributes(UserIdentity.API).isEmpty());

        // A second start reads the stored id back.
        assertEquals("u1", start(false).getUserId());
    }
}
