/*
 * Static helpers for a view's placement: the parent's location in the window, and whether the view
 * is currently shown.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

/** Where a view lies in its window. */
final class ViewGeometry {
    private ViewGeometry() {
    }

    /** The window position of the view's parent (to add to the view's left/top). */
    static Point getOffset(View view) {
        // instanceof is false for a null parent and for a non-View parent at the top of the
        // hierarchy. Both give (0, 0).
        if (!(view.getParent() instanceof View)) {
            return new Point(0, 0);
        }
        int[] location = new int[2];
        ((View) view.getParent()).getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    /** Whether the view is shown on screen. */
    static Object getDisplayInfo(View view) {
        // isShown needs the view and every ancestor to be visible and attached. The boolean is
        // boxed because the return type is Object.
        return view.isShown();
    }
}
