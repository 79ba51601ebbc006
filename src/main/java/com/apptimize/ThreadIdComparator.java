package com.apptimize;

import java.util.Comparator;

final class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(final Thread thread, final Thread t1) {
        return ThreadTracker.getThreadId(thread).compareTo(ThreadTracker.getThreadId(t1));
    }
}
