/*
 * A single yes-or-no query, answered by each implementer for the node in hand.
 */
package com.apptimize;

/** Whether targeting filters out the current node. */
interface FilterSource {
    boolean isFiltered();
}
