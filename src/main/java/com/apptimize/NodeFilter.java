/*
 * Abstract predicate over configuration nodes; subclasses decide acceptance in accepts().
 */
package com.apptimize;

/** Picks configuration nodes. */
abstract class NodeFilter {
    NodeFilter() {
    }

    abstract boolean accepts(ConfigNode node);
}
