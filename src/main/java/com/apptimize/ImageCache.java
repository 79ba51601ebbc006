/*
 * Keeps loaded bitmaps keyed by URI in a plain HashMap; loading the same URI again replaces the
 * earlier bitmap.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Images loaded for image-valued properties, by URI. */
class ImageCache {
    static int mode;

    final Map<URI, Bitmap> images = new HashMap<URI, Bitmap>();
    final Map<Integer, List<Runnable>> pendingBatches = new HashMap<Integer, List<Runnable>>();

    void onImageLoaded(URI uri, Bitmap bitmap, int scale) {
        images.put(uri, bitmap);
    }
}
