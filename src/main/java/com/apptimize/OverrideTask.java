/*
 * Runnable that reads the overridden property from the view again and stores that value in the
 * tracker's overrides map under its binding.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * After the app set an overridden property, keeps the app's value as the one to restore; the
 * tracker's next layout pass puts the variant's value back.
 */
class OverrideTask implements Runnable {
    final ViewTracker tracker;
    final MethodBinding<?, ?, ?> binding;
    final View view;

    OverrideTask(ViewTracker tracker, MethodBinding<?, ?, ?> binding, View view) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // put replaces any earlier value stored for the same binding. A failed read is logged
            // under the binding's name and leaves the previous entry in place.
            tracker.overrides.put(binding, binding.read(view));
        } catch (JSONException | OverrideException e) {
            Logger.error(ViewTracker.logTag, binding.getName(), e);
        }
    }
}
