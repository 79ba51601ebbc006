/*
 * A capacity-limited FIFO whose drain hands over everything at once.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A FIFO that keeps at most its capacity, dropping the oldest.
 */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // At capacity, the oldest item is dropped first: with capacity 3 holding a, b, c, adding d
        // leaves b, c, d.
        if (items.size() == capacity) {
            items.poll();
        }
        items.add(item);
    }

    synchronized Iterable<T> drain() {
        // Copies and then clears under the lock, so each item is returned by exactly one drain.
        List<T> drained = new ArrayList<>(items);
        items.clear();
        return drained;
    }
}
