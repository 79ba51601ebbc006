/*
 * Runs the example activity under Robolectric against a local editor server. It takes the activity
 * to the foreground, into the background, and back again, printing after each stage the size of
 * what the editor has received. It then wipes local data and tears everything down.
 */
package com.apptimize.example;

import android.content.Intent;

import com.apptimize.Apptimize;
import com.apptimize.stubs.EditorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example app under Robolectric, with the stand-in editor server on 127.0.0.1.
 * Run: mvn -B -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() throws Exception {
        EditorServer editor = new EditorServer();
        // The server is started before the intent is built, because its port and URL go into the
        // extras.
        editor.startAndWait();
        try {
            Intent intent = new Intent()
                    .putExtra(ExampleActivity.EXTRA_SERVER, System.getProperty("server.url", "http://127.0.0.1:" + editor.getPort()))
                    .putExtra(ExampleActivity.EXTRA_EDITOR, editor.getUrl());
            // setup() drives the activity to resumed, so onCreate's SDK setup and calls have all
            // run before the first count.
            ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            ExampleActivity.print("editor received on foreground", editor.awaitReceived(1, 5000).size() + " messages");
            app.pause().stop();
            // Keeps the app in the background for one second before bringing it back.
            Thread.sleep(1000);
            ExampleActivity.print("background", "stopped");
            app.start().resume();
            ExampleActivity.print("editor received after coming back", editor.awaitReceived(4, 5000).size() + " messages");
            // Called while the activity is still alive, after both counts.
            Apptimize.getEngine().initialize();
            ExampleActivity.print("initialize", "local data wiped");
            app.pause().stop().destroy();
        } finally {
            // Runs in finally, so the server is stopped even if a step above throws.
            editor.stop(1000);
        }
    }
}
