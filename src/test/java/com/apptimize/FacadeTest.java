/*
 * Checks that listeners given to the static Apptimize facade before setup are called once setup's
 * engine processes a fetched configuration and runs a test. The test clears the facade's static
 * state first, so registration happens with no engine, and removes its listeners at the end so
 * later tests start without them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start through the facade and its listeners. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    @Test
    public void listenersSetBeforeSetupFireAfterItAndJobsAreReached() throws Exception {
        // Resetting these statics makes this run behave as a first start with no engine yet.
        Apptimize.started = false;
        Apptimize.engine = null;
        // A copy-on-write list, since listeners may add to it from a thread other than the test's.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        Apptimize.setOnExperimentRunListener((test, variant, first) -> heard.add("run " + test + "/" + variant));
        Apptimize.OnExperimentsProcessedListener processed = () -> heard.add("processed");
        Apptimize.addOnExperimentsProcessedListener(processed);
        // No session id exists before setup.
        assertNull(Apptimize.getSessionId());

        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl("http://127.0.0.1:9/");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", options);
        ApptimizeEngine engine = Apptimize.getEngine();
        assertEquals(engine.getSessionKey(), Apptimize.getSessionId());

        // One variant whose single code value is blue, used by the test T in the experiments list.
        String variant = "{'id':7,'name':'on','ranges':[[-1,0]],'variants':[{'key':'v','values':{"
                + "'':{'type':'code','value':'blue','test':true}}}]}";
        String json = "{'config':{'':[" + variant + "]},'groups':[],'storage':{},'experiments':[[70,'T',7,'blue',1,1,null]],"
                + "'results':[],'priority':1,'version':1}";
        EngineTest.fetch(json);
        // Blocks until the processed listener fires after the fetch is handled.
        EngineTest.await(() -> heard.contains("processed"));

        EngineTest.AppTest test = new EngineTest.AppTest();
        // runTest returns null here, and the run listener hears the test name and the variant name
        // blue.
        assertNull(engine.runTest("T", test));
        EngineTest.await(() -> heard.contains("run T/blue"));
        assertEquals("[blue]", test.ran.toString());

        // Both listeners are taken off so they do not fire in later tests.
        Apptimize.removeOnExperimentsProcessedListener(processed);
        Apptimize.setOnExperimentRunListener(null);
    }
}
