/*
 * Tests ActivityLifecycleTracker's foreground and background reports as Robolectric activity
 * controllers move activities through their lifecycle, and that ApptimizeService's bound Messenger
 * delivers messages to the core's MessageProcessor and is declared in the manifest. Recorder turns
 * each callback into a letter, and awaitSeen polls because the stop report arrives on a timer
 * thread rather than at once. The tests compare the full letter string, so an extra or missing
 * report fails them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /** Records what the tracker reports: F first start, S start again, B background. */
    static class Recorder implements ActivityCallbacks {
        /**
         * StringBuffer is synchronized, so the timer thread can append while the test thread
         * reads.
         */
        final StringBuffer seen = new StringBuffer();

        public void onFirstStart(Activity activity) {
            seen.append('F');
        }

        public void onStart(Activity activity) {
            seen.append('S');
        }

        public void onStop() {
            seen.append('B');
        }
    }

    /**
     * Each test builds its own tracker and recorder on the application, so reports from other
     * tests do not mix in.
     */
    private static Recorder track() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(new AppLifecycle(app),
                new Environment(app, new ApptimizeOptions()), null);
        Recorder recorder = new Recorder();
        tracker.addCallback(recorder);
        return recorder;
    }

    /** The stop runs on the timer's executor: waits for it (or for its 600 ms to pass). */
    private static void awaitSeen(Recorder recorder, String expected) throws InterruptedException {
        // Waits up to two seconds for the expected letters, polling every 20 ms.
        long deadline = System.currentTimeMillis() + 2000;
        while (!recorder.seen.toString().equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The extra 700 ms is longer than the 600 ms stop delay, so a late unexpected letter is
        // caught by the assertion.
        Thread.sleep(700);
        assertEquals(expected, recorder.seen.toString());
    }

    @Test
    public void oneActivityGoesForegroundThenBackgroundOnStop() throws Exception {
        Recorder recorder = track();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Creating, starting and resuming the first activity gives one first-start report.
        assertEquals("F", recorder.seen.toString());
        activity.pause().stop().saveInstanceState(new Bundle());
        awaitSeen(recorder, "FB");
        // Destroying an already stopped activity adds no report.
        activity.destroy();
        awaitSeen(recorder, "FB");
    }

    @Test
    public void overlappingActivitiesStayForegroundThenComeBack() throws Exception {
        Recorder recorder = track();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.pause();
        // The second activity resumes before the first stops, so the app never counts as
        // backgrounded and only F is seen.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.stop().destroy();
        awaitSeen(recorder, "F");
        second.pause().stop();
        awaitSeen(recorder, "FB");
        // Starting again after a background gives S rather than another F.
        second.start().resume();
        awaitSeen(recorder, "FBS");
    }

    @Test
    public void serviceMessengerDispatchesToTheProcessorAndIsDeclared() throws Exception {
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        Message msg = Message.obtain(null, 42);
        // The bound binder is wrapped in a Messenger, and send queues the message on its handler.
        new Messenger(service.onBind(new Intent())).send(msg);

        // The message's target is the MessageHandler, whose owner is the processor that will
        // handle it.
        MessageProcessor processor = ((MessageHandler) msg.getTarget()).owner;
        assertSame(Apptimize.getCore().getMessenger(), processor.getMessenger());
        // the core's processor has no receiver: one is put in to see the message arrive
        final List<Integer> received = new ArrayList<>();
        // The receiver field is private, so reflection sets a callback that records each message's
        // what value.
        Field receiver = MessageProcessor.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(processor, (Handler.Callback) m -> received.add(m.what));
        try {
            // Draining the main looper delivers the queued message, and the finally block puts the
            // receiver back to null even if this throws.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } finally {
            receiver.set(processor, null);
        }
        assertEquals(List.of(42), received);

        // The manifest is read from the source tree relative to the working directory, and
        // whitespace runs are collapsed so line breaks inside the tag do not stop the match.
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
        assertTrue(manifest.replaceAll("\\s+", " ").contains("<service android:name=\"" + ApptimizeService.class.getName() + "\""));
    }
}
