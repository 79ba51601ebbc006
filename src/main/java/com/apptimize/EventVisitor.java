package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a configuration tree: around each node it pushes the node into its stacks (in the order
 * they were added), shows it to its visitor, walks the children when the visitor says so, and pops.
 */
class EventVisitor implements ConfigVisitor {
    private final ConfigVisitor visitor;
    private final List<TypedStack<?, ?>> stacks = new ArrayList<TypedStack<?, ?>>();

    EventVisitor(ConfigVisitor visitor) {
        this.visitor = visitor;
    }

    EventVisitor add(TypedStack<?, ?> stack) {
        stacks.add(stack);
        return this;
    }

    boolean walk(ConfigNode node) {
        for (TypedStack<?, ?> stack : stacks) {
            stack.push(node);
        }
        boolean descend = node.accept(visitor);
        if (descend) {
            for (ConfigNode child : node.getChildren()) {
                child.accept(this);
            }
        }
        for (int i = stacks.size() - 1; i >= 0; i--) {
            stacks.get(i).pop(node);
        }
        return descend;
    }

    @Override
    public boolean visit(UpdateEvent event) {
        return walk(event);
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        return walk(variantGroup);
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        return walk(snapshot);
    }

    @Override
    public boolean visit(Experiment experiment) {
        return walk(experiment);
    }

    @Override
    public boolean visit(Variant variant) {
        return walk(variant);
    }

    @Override
    public boolean visit(Constants constants) {
        return walk(constants);
    }

    @Override
    public boolean visit(Style style) {
        return walk(style);
    }

    @Override
    public boolean visit(Section section) {
        return walk(section);
    }
}
