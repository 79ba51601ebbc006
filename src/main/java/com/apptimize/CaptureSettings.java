/*
 * Holds mutable capture options for one ScreenRecorder; it starts disabled with scale 1, and
 * bounds and buffer stay null until set.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureSettings {
    public boolean enabled;
    public Rect bounds;
    public double scale;

    public ByteArrayOutputStream buffer;

    final ScreenRecorder recorder;

    public static int flags;

    public CaptureSettings(ScreenRecorder recorder) {
        this.recorder = recorder;
        enabled = false;
        scale = 1;
    }
}
