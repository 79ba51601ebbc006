/*
 * Holds the editor's screen-watching state on one object: the popup list, the index of tracked
 * variables, a main-thread handler, the dirty flag and the scroll handler. Every route to
 * update(), including a scroll through the inner ScrollHandler, only sets the ChangeTracker's
 * dirty flag.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Watches the screen for the editor: any change marks the screen dirty. */
class MonitorCore {
    final List<Popup> popups = new ArrayList<Popup>();
    final VariableIndex variableIndex = new VariableIndex();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    final Handler taskQueue = new Handler(Looper.getMainLooper());
    final ChangeTracker changeTracker = new ChangeTracker();
    final ScrollHandler scrollHandler = new ScrollHandler();

    void update() {
        changeTracker.markDirty();
    }

    /** The tracked variables by the item they show. */
    static class VariableIndex {
        final Map<Object, TrackedVariable> variables = new HashMap<Object, TrackedVariable>();

        TrackedVariable find(Object item) {
            // Returns null when no variable is indexed for the item; the lookup uses the item's
            // equals and hashCode.
            return variables.get(item);
        }
    }

    static class ChangeTracker {
        boolean dirty;

        void markDirty() {
            dirty = true;
        }
    }

    /**
     * Not static, because handleScroll calls update() on the enclosing MonitorCore.
     */
    class ScrollHandler {
        void handleScroll() {
            update();
        }
    }
}
