package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskFactory {
    public Timer createTimer() {
        return new Timer();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public DelayedTask scheduleTask(Runnable runnable, Long l) {
        return new DelayedTask(SharedExecutors.main, runnable, l);
    }

    public StopTimer createTask(Runnable runnable) {
        return new StopTimer(SharedExecutors.main, runnable);
    }

    public void submitTask(ExecutorService executorService, Runnable runnable) {
        executorService.submit(runnable);
    }
}
