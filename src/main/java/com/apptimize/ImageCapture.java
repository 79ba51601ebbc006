package com.apptimize;

/** Owner of the image descriptions given to the editor (BitmapSizeJson). */
class ImageCapture {
}
