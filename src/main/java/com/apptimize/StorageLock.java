/*
 * A lock with explicit lock and unlock calls, either of which may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

/** Guards SettingsStore's operations. */
interface StorageLock {
    void lock() throws IOException;

    void unlock() throws IOException;
}
