/*
 * One static switch, false at start; nothing here changes it.
 */
package com.apptimize;

/** A loop guard; always false. */
class LoopToggle {
    static boolean enabled = false;
}
