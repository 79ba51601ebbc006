package com.apptimize;

/**
 * Handling for stop timer
 */
class StateRunnable implements Runnable {

    final StopTimer stopTimer;

    StateRunnable(StopTimer timer) {
        stopTimer = timer;
    }

    /**
     * Pulse from the timer
     */
    @Override
    public void run() {
        synchronized (stopTimer.lock) {
            // Mark the timer as fired
            stopTimer.fired = true;
        }

        stopTimer.action.run();
    }
}
