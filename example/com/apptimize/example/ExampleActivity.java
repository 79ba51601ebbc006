/*
 * Drives the SDK from an activity's onCreate and prints each job's result as "job: result". It
 * registers the listeners, runs setup with the addresses taken from the launching intent, and then
 * calls each engine job in turn. Because every step prints, the output reads as a trace of the
 * calls in the order they ran.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeEngine;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.EventType;
import com.apptimize.ObjectCallHelper;
import com.apptimize.SignatureRegistry;
import com.apptimize.UserIdentity;

import java.util.Collections;
import java.util.Properties;

/**
 * An app's activity that embeds the SDK: it starts it, then calls each job and prints what it returned.
 */
public class ExampleActivity extends Activity {
    /**
     * Intent extra keys that onCreate reads for the server and live-editor addresses; ExampleApp
     * fills both when it builds the intent.
     */
    static final String EXTRA_SERVER = "server";
    static final String EXTRA_EDITOR = "editor";

    /** A code block under test: the running variation's method is called. */
    public static class Greeting extends ApptimizeTest {
        /**
         * Set by whichever method the test called, so onCreate can print which branch ran; null
         * until a run.
         */
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        /**
         * A variant method: public, no arguments, named after the variant that selects it.
         */
        public void friendly() {
            ran = "friendly";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        setContentView(label);

        // setup passes the sink the run-listener field and the processed-listener list as they
        // stand at that moment, which is why listeners are registered first.
        Apptimize.setOnExperimentRunListener((test, variant, first) -> print("run listener", test + "/" + variant));
        Apptimize.addOnExperimentsProcessedListener(() -> print("processed listener", "fired"));
        print("listeners", "set before setup");

        ApptimizeOptions options = new ApptimizeOptions();
        // Both addresses come from the intent, so the caller decides which server and editor the
        // SDK talks to.
        options.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER));
        options.setEditorUrl(getIntent().getStringExtra(EXTRA_EDITOR));
        // With the live editor on, setup also builds the editor link, asks it for a sync and
        // attaches it to the activity tracker.
        options.setLiveEditorEnabled(true);
        Apptimize.setup(this, "example-app-key", options);
        ApptimizeEngine engine = Apptimize.getEngine();
        // Prints whether setup left an engine to call.
        print("setup", engine != null);

        Greeting greeting = new Greeting();
        // greeting.ran is read after the call, so the print shows which of greeting's methods the
        // engine actually invoked.
        print("runTest", engine.runTest("greeting", greeting) + " ran " + greeting.ran);
        // Here the caller names the variant; ran is printed again to show what this second call
        // executed.
        print("runNamedTest", engine.runNamedTest(greeting, "greeting", "friendly") + " ran " + greeting.ran);

        // The constructor itself adds the var to DeclaredVariables, so it is declared before
        // getVariableValue reads it. The nested type is null because a string is neither a list
        // nor a map.
        ApptimizeVar<String> title = new ApptimizeVar<>("title", "string", null, "Hello", "the screen's title");
        print("getVariableValue", engine.getVariableValue(title));

        engine.trackEvent("opened");
        engine.recordMetric("spent", 2.5);
        engine.setMetric("level", 3);
        engine.trackCustomEvent("shared", EventType.METRIC, Collections.<String, Object>singletonMap("where", "menu"));
        Apptimize.track("purchase", 9.99);
        print("events and metrics", "recorded");

        // The attribute is set under CUSTOM, and the next line reads it back from that same
        // category.
        engine.setUserAttribute(UserIdentity.CUSTOM, "plan", "gold");
        print("getUserAttributes", engine.getUserAttributes(UserIdentity.CUSTOM));
        engine.setUserId("user-1");
        print("getUserId", engine.getUserId());
        print("getSessionId", Apptimize.getSessionId());

        print("getTestInfos", engine.getTestInfos());
        print("getVariantHistory", engine.getVariantHistory());

        Properties properties = new Properties();
        properties.setProperty("unknown", "value");
        try {
            // The property name is one the engine may not accept; either outcome is printed,
            // "accepted" or the exception's simple class name.
            ApptimizeEngine.validateProperties(properties);
            print("validateProperties", "accepted");
        } catch (RuntimeException e) {
            print("validateProperties", e.getClass().getSimpleName());
        }

        try {
            // Registers setText(CharSequence) under id 1 and then calls through ObjectCallHelper
            // with that id. Printing the label's text afterwards shows whether the call reached
            // the view.
            SignatureRegistry.register(1L, TextView.class.getMethod("setText", CharSequence.class));
            ObjectCallHelper.call(label, 1L, "hooked call", null, null, null, null, null, null, null);
            print("ObjectCallHelper.call", label.getText());
        } catch (NoSuchMethodException e) {
            print("ObjectCallHelper.call", e);
        }
    }

    /**
     * Writes to standard output; ExampleApp uses it as well, so both trace lines share one format.
     */
    static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
