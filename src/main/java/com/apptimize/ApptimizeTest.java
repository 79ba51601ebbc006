/*
 * Declares only baseline as required; variant methods are the subclass's own public ones.
 */
package com.apptimize;

/**
 * A code-block test written by the app: one public no-argument method per variant, and the
 * baseline that runs when no variant applies.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
