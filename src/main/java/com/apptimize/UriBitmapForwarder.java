/*
 * Passes each loaded bitmap, with its URI and scale, straight to an ImageCache. The LoaderOwner
 * constructor argument is not kept.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class UriBitmapForwarder {
    final ImageCache cache;

    private UriBitmapForwarder(ImageCache cache) {
        this.cache = cache;
    }

    public void deliver(URI url, Bitmap bitmap, int scale) {
        this.cache.onImageLoaded(url, bitmap, scale);
    }

    UriBitmapForwarder(ImageCache cache, LoaderOwner owner) {
        this(cache);
    }
}
