/*
 * Keeps a stack of S values, seeded with an initial value, that follows ConfigNodes of type V
 * during a traversal. push converts and stores matching nodes, pop removes one entry for each
 * matching node, and non-matching nodes are ignored.
 */
package com.apptimize;

import java.util.Stack;

public abstract class TypedStack<V,S> {

    private Stack<S> stack;
    private Class<V> valueType;
    public static int flags;

    protected abstract S convert(V value);

    public TypedStack(Class<V> valueType, S initValue) {
        stack = new Stack<S>();
        this.valueType = valueType;
        stack.push(initValue);
    }

    public void push(ConfigNode node) {
        if(valueType.isInstance(node)) {
            stack.push(this.convert(valueType.cast(node)));
        }
    }

    public S peek(){
        return stack.peek();
    }

    /**
     * Push and pop must receive the same nodes in nested order for peek to return the value for
     * the innermost matching node.
     */
    public void pop(ConfigNode node) {
        if(valueType.isInstance(node)) {
            stack.pop();
        }
    }
}
