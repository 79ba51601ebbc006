/*
 * Reads and writes the whole content of one file as UTF-8 text. A missing file reads as null, and
 * write replaces any earlier content.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A value kept in a file of the SDK's directory.
 */
class ValueInfo {
    final File file;

    ValueInfo(File file) {
        this.file = file;
    }

    /** @return the stored text, or null when nothing is stored */
    String read() throws IOException {
        // Checking first turns absence into null instead of a FileNotFoundException. A file
        // removed between this check and the open still throws.
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return new String(DataUtils.readFully(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    void write(String value) throws IOException {
        // The boolean result is ignored, so a failure to create the directories only shows up as
        // the FileOutputStream error.
        file.getParentFile().mkdirs();
        // Opened without append, so the file is truncated before the new bytes are written.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
