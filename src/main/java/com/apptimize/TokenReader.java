/*
 * Reads this package's manifest meta-data. When it holds a non-null string under "pairing_token",
 * that string is stored into the given holder; otherwise the holder is returned unchanged.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the live editor's pairing token, which the app declares in its manifest meta-data. */
final class TokenReader {
    static final String META_KEY = "pairing_token";

    private TokenReader() {
    }

    static StringHolder read(Context context, StringHolder holder) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(META_KEY) != null) {
                StringHolder.setValue(holder, info.metaData.getString(META_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the error is logged as a warning rather than thrown,
            // and the holder keeps its earlier value.
            Logger.warn(DeviceUtils.TAG, META_KEY, e);
        }
        return holder;
    }
}
