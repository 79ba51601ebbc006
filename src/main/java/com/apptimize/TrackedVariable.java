/*
 * position is -1 until the first update, and update always sets item and position together.
 */
package com.apptimize;

/** A list item the editor follows, with the position it was last shown at. */
class TrackedVariable {
    Object item;
    int position = -1;

    void update(Object item, int position) {
        this.item = item;
        this.position = position;
    }
}
