/*
 * Looks each updated item up in the monitor core's variableIndex. For a tracked item it posts an
 * ItemUpdateTask to the core's task queue and marks the change tracker dirty; untracked items are
 * ignored.
 */
package com.apptimize;

class ItemUpdateListener implements ItemListener {
    final MonitorCore core;

    ItemUpdateListener(MonitorCore core) {
        this.core = core;
    }

    @Override
    public void onItemUpdated(final Object item, final int position) {
        final TrackedVariable variable = this.core.variableIndex.find(item);
        if (variable != null) {
            this.core.taskQueue.post(new ItemUpdateTask(this, item, position, variable));
            this.core.changeTracker.markDirty();
        }
    }
}
