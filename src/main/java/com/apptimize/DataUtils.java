/*
 * Static byte helpers: read a stream to its end, gzip text to bytes and back as UTF-8, and take a
 * CRC32 of a map that doesn't depend on the order of its entries. The hash first turns nested maps
 * into TreeMaps keyed by their string form, then checksums the UTF-8 bytes of the result's string
 * form.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Byte helpers: stream reading, gzip, and checksums of state.
 */
class DataUtils {
    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is not closed here; the caller keeps ownership of it.
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    static byte[] gzipCompress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, which is why the bytes are taken only after
        // the try block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static String gzipDecompress(byte[] bytes) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(readFully(gzip), StandardCharsets.UTF_8);
        }
    }

    /** A checksum of a map that doesn't depend on its order. */
    static long hash(Map<?, ?> map) {
        CRC32 crc = new CRC32();
        // For example, {b=1, a=2} and {a=2, b=1} both become {a=2, b=1}, so they give the same
        // checksum.
        update(crc, toBytes(canonical(map)));
        return crc.getValue();
    }

    /** The bytes of a value; a collection's elements are taken in sorted order. */
    static byte[] toBytes(Object value) {
        if (value instanceof Collection) {
            // Elements are compared as strings, so [9, 10] sorts to [10, 9] because '1' comes
            // before '9'.
            List<String> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(String.valueOf(item));
            }
            Collections.sort(items);
            value = items;
        }
        return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    static void update(Checksum checksum, byte[] bytes) {
        checksum.update(bytes, 0, bytes.length);
    }

    private static Object canonical(Object value) {
        if (value instanceof Map) {
            Map<String, Object> sorted = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings, so the keys 1 and "1" collide and the later entry
                // wins. Collections inside the map are not sorted; only a collection passed
                // straight to toBytes is.
                sorted.put(String.valueOf(entry.getKey()), canonical(entry.getValue()));
            }
            return sorted;
        }
        return value;
    }
}
