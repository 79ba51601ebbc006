/*
 * A one-value mode passed to Environment.Scheduler.post, which runs every task the same way.
 */
package com.apptimize;

/**
 * How a task posted to the scheduler is run.
 */
enum Dispatch {
    DEFAULT
}
