/*
 * Orders threads by the ids ThreadTracker.getThreadId reports, using the natural compareTo
 * ordering of those ids.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(final Thread first, final Thread second) {
        return ThreadTracker.getThreadId(first).compareTo(ThreadTracker.getThreadId(second));
    }
}
