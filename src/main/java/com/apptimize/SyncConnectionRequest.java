/*
 * A request for any given path under the downloader's config URL, sent with no semver. Its parse
 * returns the response stream unread and unclosed.
 */
package com.apptimize;

import java.io.InputStream;

/** A raw request: the answer is not read here but by whoever takes the connection. */
class SyncConnectionRequest extends RequestSpec<InputStream> {

    SyncConnectionRequest(ConfigDownloader downloader, String path, String postBody) {
        super(path, downloader.config.url(path), null, postBody);
    }

    @Override
    InputStream parse(InputStream inputStream) {
        return inputStream;
    }
}
