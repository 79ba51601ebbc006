package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Maps drawables to their URIs and back again.
 */
public interface DrawableUriMapper {
    Resources getResources();

    void recycle(Drawable drawable);

    Drawable loadDrawable(URI uri);

    URI toUri(Drawable drawable) throws URISyntaxException;
}
