/*
 * Immutable singly linked list of listeners, built from a List.
 */
package com.apptimize;

import java.util.List;

/**
 * A linked chain of listeners: second() is the head, first() the rest (null at the end).
 */
final class PreprocessorPair {
    private final PreprocessorPair rest;
    private final Listener head;

    PreprocessorPair(PreprocessorPair rest, Listener head) {
        this.rest = rest;
        this.head = head;
    }

    static PreprocessorPair of(List<Listener> listeners) {
        PreprocessorPair chain = null;
        // Builds from back to front, so the head is the list's first element: [a, b] yields
        // (rest=(null, b), head=a). An empty list yields null, not an empty node.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            chain = new PreprocessorPair(chain, listeners.get(i));
        }
        return chain;
    }

    PreprocessorPair first() {
        return rest;
    }

    Listener second() {
        return head;
    }
}
