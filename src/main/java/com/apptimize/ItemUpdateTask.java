/*
 * Captures an item and its position so the variable's update can run later, on whatever thread
 * runs this task.
 */
package com.apptimize;

class ItemUpdateTask implements Runnable {
    final ItemUpdateListener listener;
    final Object item;
    final int position;
    final TrackedVariable variable;

    ItemUpdateTask(ItemUpdateListener listener, Object item, int position, TrackedVariable variable) {
        this.listener = listener;
        this.item = item;
        this.position = position;
        this.variable = variable;
    }

    @Override
    public void run() {
        variable.update(item, position);
    }
}
