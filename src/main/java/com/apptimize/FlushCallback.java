/*
 * A single callback, onFlush, with no arguments and no result.
 */
package com.apptimize;

interface FlushCallback {
    void onFlush();
}
