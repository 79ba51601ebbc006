/*
 * End-to-end Robolectric tests of ApptimizeEngine. setUp builds a fresh engine against a loopback
 * server URL, and calling it again inside a test acts as a later app start. fetch hands a
 * configuration to the refresher as a fetch callback would, and applyUpdate waits for the
 * experiments-processed listener. UPDATE carries three experiments with different outcomes. The
 * tests check enrolment, variant history, variable values, code-block runs and the exceptions they
 * return, and which state a later start restores.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * One shared instance, so assertSame can prove runNamedTest returns the very exception boom
     * threw.
     */
    static final RuntimeException BOOM = new IllegalStateException("boom");
    /**
     * An Error rather than an Exception, which runNamedTest hands back wrapped, so the test checks
     * it through getCause.
     */
    static final Error FAULT = new AssertionError("fault");

    /** An app's code-block test: records which method ran. */
    public static class AppTest extends ApptimizeTest {
        /**
         * Records each method that runs, in order, so a test can compare the whole sequence.
         */
        final List<String> ran = new ArrayList<String>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void blue() {
            ran.add("blue");
        }

        /**
         * Declares a checked exception, and namedVariationRunsEnrolsAndIsHeard expects a request
         * for it to run the baseline instead.
         */
        public void checked() throws Exception {
            ran.add("checked");
        }

        public void boom() {
            throw BOOM;
        }

        public void fault() {
            throw FAULT;
        }
    }

    ApptimizeEngine engine;
    ApptimizeOptions options;

    @Before
    public void setUp() {
        // Fresh options on every call, so each simulated start is configured from scratch.
        options = new ApptimizeOptions();
        options.setServerUrl("http://127.0.0.1:9/");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", options);
        engine = Apptimize.getEngine();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Unlike EditorTest's await, this fails as soon as the deadline passes. Each round idles
        // the main looper so that work posted to the main thread runs.
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void withoutConfigurationBaselineAndDefaultsApply() {
        AppTest test = new AppTest();
        // runTest returns null when nothing was thrown. With no configuration the baseline runs.
        assertNull(engine.runTest("t", test));
        assertEquals("[baseline]", test.ran.toString());
        ApptimizeVar<String> var = new ApptimizeVar<String>("color", "string", null, "red", null);
        assertEquals("red", engine.getVariableValue(var));
    }

    /** Hands the program a configuration as the config fetch's callback does. */
    static void fetch(String json) throws Exception {
        // Every single quote becomes a double quote, so the JSON literals in this class use single
        // quotes and can't contain an apostrophe.
        Apptimize.refresher.onFetched(ConfigRefresher.EXPERIMENTS, new JSONObject(json.replace('\'', '"')), "1");
    }

    /**
     * Hands the program an update as the config fetch does. The digest name is hidden, so the user's bucket is -1:
     * 7 is on (its range holds -1), 8's range misses it, 9's rule can't tell. The code block's key is hidden ("").
     */
    static final String UPDATE;
    static {
        String on = "{'id':7,'name':'on','ranges':[[-1,0]],'variants':[{'key':'v','values':{"
                + "'color':{'type':'string','value':'green'},'':{'type':'code','value':'blue','test':true}}}]}";
        String off = "{'id':8,'name':'off','ranges':[[0,1073741824]],'variants':[{'key':'w','values':{"
                + "'color':{'type':'string','value':'black'}}}]}";
        String unknown = "{'id':9,'name':'unknown','ranges':[[-1,0]],'conditions':[{}],'variants':[{'key':'x','values':{"
                + "'color':{'type':'string','value':'white'}}}]}";
        // The third element of each experiment row matches a config id, which ties T to 7, U to 8
        // and V to 9. Only T is expected to end up enrolled.
        UPDATE = "{'config':{'':[" + on + "," + off + "," + unknown + "]},'groups':[],'storage':{},"
                + "'experiments':[[70,'T',7,'blue',1,1,null],[80,'U',8,'b',1,1,null],[90,'V',9,'c',1,1,null]],"
                + "'results':[],'priority':1,'version':1}";
    }

    /** Turns W on; it has no rule, whose hidden keys could not be read back once stored. */
    static final String ONLY_W = "{'config':{'':[{'id':6,'name':'w','ranges':[[-1,0]],'variants':[{'key':'k'}]}]},"
            + "'groups':[],'storage':{},'experiments':[[60,'W',6,'w',1,1,null]],'results':[],'priority':1,'version':2}";

    static void applyUpdate() throws Exception {
        applyUpdate(() -> {
            fetch(UPDATE);
            return null;
        });
    }

    static void applyUpdate(Callable<Object> update) throws Exception {
        final AtomicInteger processed = new AtomicInteger();
        // Registered before the update starts, so a processed callback can't fire unseen.
        Apptimize.OnExperimentsProcessedListener listener = processed::incrementAndGet;
        Apptimize.addOnExperimentsProcessedListener(listener);
        update.call();
        // Any count above zero is enough, so the call returns after the first processed
        // notification.
        await(() -> processed.get() > 0);
        // Removed so later updates in the same test don't count through a stale listener.
        Apptimize.removeOnExperimentsProcessedListener(listener);
    }

    @Test
    public void updateIsAppliedThroughTargeting() throws Exception {
        applyUpdate();
        assertEquals("[T]", engine.getTestInfos().keySet().toString());
        Map<Long, Map<String, Object>> history = engine.getVariantHistory();
        // All three ids are recorded even though only 7 is on, so the history covers every
        // experiment evaluated and not just the enrolled ones.
        assertEquals(new HashSet<Long>(Arrays.asList(7L, 8L, 9L)), history.keySet());
        assertEquals("T", history.get(7L).get(""));
        assertEquals("green", engine.getVariableValue(new ApptimizeVar<String>("color", "string", null, "red", null)));
        // a value of another type than the variable's keeps the default
        assertEquals(Integer.valueOf(3), engine.getVariableValue(new ApptimizeVar<Integer>("color", "int", null, 3, null)));
    }

    @Test
    public void namedVariationRunsEnrolsAndIsHeard() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // The listener receives the test name, the variant name and a first flag, which is true
        // here.
        Apptimize.setOnExperimentRunListener((test, variant, first) -> heard.add(test + "/" + variant + "/" + first));
        applyUpdate();
        AppTest test = new AppTest();
        assertNull(engine.runNamedTest(test, "T", "blue"));
        await(() -> !heard.isEmpty());
        // One notification for the first run of T's blue variation.
        assertEquals("[T/blue/true]", heard.toString());
        assertEquals("blue", engine.getTestInfos().get("T").getEnrolledVariantName());
        // the configured variation of the code block
        assertNull(engine.runTest("T", test));
        // a variation that declares a checked exception, or none by that name, runs the baseline
        assertNull(engine.runNamedTest(test, "T", "checked"));
        assertNull(engine.runNamedTest(test, "T", "missing"));
        // The four entries are blue from the named run, blue from runTest (the configured
        // variation), then baseline for checked and baseline for missing.
        assertEquals("[blue, blue, baseline, baseline]", test.ran.toString());
        // A RuntimeException comes back as the very instance thrown, not wrapped.
        assertSame(BOOM, engine.runNamedTest(test, "T", "boom"));
        assertSame(FAULT, engine.runNamedTest(test, "T", "fault").getCause());
        // Cleared so the listener doesn't hear runs in other tests.
        Apptimize.setOnExperimentRunListener(null);
    }

    @Test
    public void storedFetchIsRestoredAtTheNextStartUntilWiped() throws Exception {
        applyUpdate();
        // the second fetch turns W on instead; in this session it is only queued, and it is stored
        fetch(ONLY_W);
        // Acts as the next app start, where the stored W update is restored in place of T.
        setUp();
        assertEquals("[W]", engine.getTestInfos().keySet().toString());
        // initialize wipes the stored update, so the start after it restores no tests at all.
        engine.initialize();
        setUp();
        assertEquals("{}", engine.getTestInfos().toString());
    }

    @Test
    public void laterStartRestoresTheEditorsStoredPreview() throws Exception {
        applyUpdate(() -> {
            // Logs the update straight to the experiment service without a fetch. applyUpdate
            // still waits for it to be processed.
            engine.getExperimentService().logEventObject(UpdateEvent.fromJson(new JSONObject(ONLY_W.replace('\'', '"')),
                    new Environment(RuntimeEnvironment.getApplication(), options)));
            return null;
        });
        // The next start restores W from what that direct update stored.
        setUp();
        assertEquals("[W]", engine.getTestInfos().keySet().toString());
    }
}
