package com.apptimize;

import android.app.Activity;

/** Has the views of the activity that brings the app to the front follow the sink's view rules (visual changes). */
class ViewRulesCallback implements ActivityCallbacks {
    final ComponentFactory factory;
    final EventSink sink;

    ViewRulesCallback(ComponentFactory factory, EventSink sink) {
        this.factory = factory;
        this.sink = sink;
    }

    @Override
    public void onFirstStart(Activity activity) {
        onStart(activity);
    }

    /** Once the activity's views are set (on the main looper), its content follows the rules. */
    @Override
    public void onStart(final Activity activity) {
        factory.getScheduler().schedule(() -> new ViewTreeWalker(activity, factory).update(sink.getTestSummaries()));
    }

    @Override
    public void onStop() {
    }
}
