/*
 * Describes the request on the experiments path, with the URL built from the downloader's config,
 * the semver string and the given POST body; the JSON answer goes through the downloader's shared
 * parser.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

class ExperimentsRequest extends RequestSpec<JSONObject> {
    static final String PATH = "experiments";
    final ConfigDownloader downloader;

    ExperimentsRequest(ConfigDownloader downloader, String semver, String postBody) {
        super(PATH, downloader.config.url(PATH), semver, postBody);
        this.downloader = downloader;
    }

    @Override
    JSONObject parse(InputStream inputStream) {
        return ConfigDownloader.parseJsonResponse(downloader, inputStream);
    }
}
