/*
 * Asks the system ConnectivityManager for the active network, and reports offline when there is
 * none or when it isn't connected.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells ConfigDownloader whether the device has a connected network. */
class ConnectivityChecker {
    private final Context context;

    ConnectivityChecker(Context context) {
        // Keeps the application context rather than the one passed in, so the checker doesn't hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
