/*
 * A JSONObject built from one view for the editor: a text view gets its text under TEXT, and any
 * other view gives an empty object. The tracker it was built with is kept alongside.
 */
package com.apptimize;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/** The content of a view for the editor: its text, for text views. */
class ViewDescriptor extends JSONObject {
    static final String TEXT = "text";

    final ViewTracker tracker;

    ViewDescriptor(ViewTracker tracker, View view) {
        this.tracker = tracker;
        if (view instanceof TextView) {
            try {
                // String.valueOf turns null text into the string "null" rather than leaving the
                // key out.
                put(TEXT, String.valueOf(((TextView) view).getText()));
            } catch (JSONException e) {
                // A put failure is only logged, so construction never throws and just leaves TEXT
                // out.
                Logger.warn(ViewTracker.logTag, TEXT, e);
            }
        }
    }
}
