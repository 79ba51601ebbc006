package com.apptimize;

/** Orders attribute values: numbers by value, anything else by its text. */
class Ordering {
    /**
     * Number pairs compare numerically, so 2 and 2.0 are equal; anything else compares as
     * String.valueOf text, so "10" sorts before "9".
     */
    int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
