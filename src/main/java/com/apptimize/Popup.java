package com.apptimize;

import android.view.View;

/** A popup window shown over the activity, watched while it is up. */
class Popup {
    final View root;

    Popup(View root) {
        this.root = root;
    }
}
