/*
 * On any activity event, removes its stored popup from the monitor's popups collection and then
 * calls monitor.update, in that order.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissListener implements ActivityListener {

    final Popup popup;
    final MonitorCore monitor;

    PopupDismissListener(
        MonitorCore monitor,
        Popup popup
    ) {
        this.monitor = monitor;
        this.popup = popup;
    }

    @Override
    public void onActivityEvent(Activity activity) {
        monitor.popups.remove(popup);
        monitor.update();
    }
}
