/*
 * Request on the keys path with no body; parse reads the JSON answer through the downloader and
 * keeps only its top-level names, dropping their values.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/** The server's keys: the names of its JSON answer. */
class KeysRequest extends RequestSpec<Set<String>> {
    static final String PATH = "keys";
    final ConfigDownloader downloader;

    KeysRequest(ConfigDownloader downloader, String semver) {
        super(PATH, downloader.config.url(PATH), semver, null);
        this.downloader = downloader;
    }

    @Override
    Set<String> parse(InputStream inputStream) {
        JSONObject json = ConfigDownloader.parseJsonResponse(downloader, inputStream);
        // A null parse result is passed on as null rather than as an empty set, so callers can
        // tell no parsed answer from an answer with no keys.
        if (json == null) {
            return null;
        }
        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
