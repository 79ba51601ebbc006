/*
 * A single-callback listener told of one activity event.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityListener {
    void onActivityEvent(Activity activity);
}
