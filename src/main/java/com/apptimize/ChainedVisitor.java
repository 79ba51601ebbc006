/*
 * Combines two ConfigVisitors into a single NodeVisitor pass.
 */
package com.apptimize;

/** Shows each node to two visitors in turn; goes on into the children when both say so. */
class ChainedVisitor extends NodeVisitor {
    private final ConfigVisitor first;
    private final ConfigVisitor second;

    ChainedVisitor(ConfigVisitor first, ConfigVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    boolean visitNode(ConfigNode node) {
        // The non-short-circuit & lets the second visitor see every node even when the first
        // returns false; descent needs both to be true.
        return node.accept(first) & node.accept(second);
    }
}
