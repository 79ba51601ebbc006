/*
 * Pairs a ConfigVisitor with stacks that track the walker's place in the tree. add returns the
 * walker so stacks can be chained in at setup, and visitNode's result tells the caller whether the
 * subtree was entered.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a configuration tree: around each node it pushes the node into its stacks (in the order
 * they were added), shows it to its visitor, walks the children when the visitor says so, and pops.
 */
class EventVisitor extends NodeVisitor {
    private final ConfigVisitor visitor;
    private final List<TypedStack<?, ?>> stacks = new ArrayList<TypedStack<?, ?>>();

    EventVisitor(ConfigVisitor visitor) {
        this.visitor = visitor;
    }

    EventVisitor add(TypedStack<?, ?> stack) {
        stacks.add(stack);
        return this;
    }

    @Override
    boolean visitNode(ConfigNode node) {
        for (TypedStack<?, ?> stack : stacks) {
            stack.push(node);
        }
        boolean descend = node.accept(visitor);
        if (descend) {
            for (ConfigNode child : node.getChildren()) {
                // Children are handed this walker, not the visitor, so each gets the same push,
                // visit and pop.
                child.accept(this);
            }
        }
        // Stacks are popped in reverse order of pushing, so stacks added later unwind first.
        for (int i = stacks.size() - 1; i >= 0; i--) {
            stacks.get(i).pop(node);
        }
        return descend;
    }
}
