/*
 * Forwards every scroll change reported by the view tree observer to the owning MonitorCore's
 * scrollHandler.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener
implements ViewTreeObserver.OnScrollChangedListener {
    final MonitorCore owner;

    ScrollListener(MonitorCore owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        this.owner.scrollHandler.handleScroll();
    }
}
