package com.apptimize;

/** Owner of the screen capture settings. */
class ScreenRecorder {
}
