/*
 * Returns the group's clipChildren flag, boxed as a Boolean.
 */
package com.apptimize;

import android.view.ViewGroup;

/** The layout setting of a view group the editor shows (API 18+). */
final class ViewGroupSerializer {
    private ViewGroupSerializer() {
    }

    static Object serialize(ViewGroup group) {
        return group.getClipChildren();
    }
}
