package com.apptimize;

/** A popup window shown over the activity, watched while it is up. */
class Popup {
}
