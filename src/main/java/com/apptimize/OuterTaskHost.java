/*
 * TimerTask whose run leaves the timer thread: it wraps itself in a DelegateRunnable and hands
 * that to TaskExecutors.main.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * SocketConnection's reconnect timer task: hands the reconnect to the SDK's main executor.
 */
class OuterTaskHost extends TimerTask {
    final SocketConnection owner;

    OuterTaskHost(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TaskExecutors.main.execute(new DelegateRunnable(this));
    }
}
