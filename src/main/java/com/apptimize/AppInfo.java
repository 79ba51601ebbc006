/*
 * Wraps one identifier string, set once at construction.
 */
package com.apptimize;

/** The app as ConfigDownloader names it to the server. */
class AppInfo {
    /** The app key. */
    final String identifier;

    AppInfo(String identifier) {
        this.identifier = identifier;
    }
}
