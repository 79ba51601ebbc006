/*
 * Abstract description of one download: the tag, URL, version string and request body are fields,
 * and subclasses turn the response stream into a T.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/** One request of ConfigDownloader: where it goes, the last known version, the body, and how the answer is read. */
abstract class RequestSpec<T> {
    final String tag;
    final String url;
    final String semver;
    final String payload;

    RequestSpec(String tag, String url, String semver, String payload) {
        this.tag = tag;
        this.url = url;
        this.semver = semver;
        this.payload = payload;
    }

    abstract T parse(InputStream inputStream) throws IOException;
}
