/*
 * Builds server addresses from one base string.
 */
package com.apptimize;

/** Where ConfigDownloader's requests go: the server's base address, a setting (ApptimizeOptions.getServerUrl). */
class ClientConfig {
    final String baseUrl;

    ClientConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The absolute address of a path on the server. */
    String url(String path) {
        // A slash is added only when the base lacks one, so bases "api" and "api/" with path "x"
        // both give "api/x".
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }
}
