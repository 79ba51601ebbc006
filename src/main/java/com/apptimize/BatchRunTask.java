/*
 * Takes the task list stored under batchNumber out of the image cache's pendingBatches and runs
 * its tasks in list order.
 */
package com.apptimize;

import java.util.List;

class BatchRunTask implements Runnable {
    final ImageCache cache;
    final int batchNumber;

    BatchRunTask(ImageCache cache, int batchNumber) {
        this.cache = cache;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int mode = ImageCache.mode;
        // A null result means nothing is stored for this batch number, and the task does nothing.
        List<Runnable> tasks = cache.pendingBatches.remove(batchNumber);
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
                if ((mode) != 0) break;
            }
        }
    }
}
