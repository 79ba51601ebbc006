/*
 * Locking takes the in-process ReentrantLock first and then an exclusive lock on the file's
 * channel; unlock releases them in reverse order. Both calls must be made on the same thread,
 * since the ReentrantLock stays held between them.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/** Cross-process lock on a file (created if needed); in-process callers wait on a lock of their own. */
class FileStorageLock implements StorageLock {
    private final File file;
    private final ReentrantLock threadLock = new ReentrantLock();
    private RandomAccessFile raf;
    private FileLock fileLock;

    FileStorageLock(File file) {
        this.file = file;
    }

    @Override
    public void lock() throws IOException {
        threadLock.lock();
        try {
            raf = new RandomAccessFile(file, "rw");
            fileLock = raf.getChannel().lock();
        } catch (IOException e) {
            if (raf != null) {
                raf.close();
                raf = null;
            }
            threadLock.unlock();
            throw e;
        }
    }

    @Override
    public void unlock() throws IOException {
        try {
            fileLock.release();
            raf.close();
        } finally {
            fileLock = null;
            raf = null;
            threadLock.unlock();
        }
    }
}
