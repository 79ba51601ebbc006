/*
 * A single static int, shared across the process and starting at zero.
 */
package com.apptimize;

class LoopGuard {
    static int state;
}
