/*
 * A StorageLock backed by a ReentrantLock. It only guards threads within this process, and the
 * same thread may lock again as long as it unlocks the same number of times.
 */
package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/** In-process lock, used until SettingsStore.initStorage sets a file lock. */
class DefaultStorageLock implements StorageLock {
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
