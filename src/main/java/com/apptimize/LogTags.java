/*
 * Holds one tag, the class's simple name, for log calls.
 */
package com.apptimize;

class LogTags {
    static final String TAG = LogTags.class.getSimpleName();
}
