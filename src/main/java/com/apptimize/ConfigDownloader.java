/*
 * Sends HTTP requests for keys, settings, experiments or raw content, each described by a request
 * spec, and reports the outcome through a ResponseCallback. The private request method and the
 * four public methods that call it are synchronized on the downloader, so one instance runs
 * requests one at a time on the calling thread. Each request checks connectivity, opens the
 * connection, sets headers and, when there is a payload, writes a gzip-compressed body. It then
 * maps the status code to a callback method. Header names, header values and log text come from a
 * 24-entry table filled once at class load.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches data from the server over HTTP and reports the outcome to a callback.
 * <p/>
 * A request may carry the last known version of the data. A 304 result ("not modified") tells the caller that its
 * cached value is still current.
 */
public class ConfigDownloader {

    final ClientConfig config;
    final Random random;
    /**
     * Sent as a request header by applyHeaders on every request.
     */
    final String userAgent;
    private final AppInfo appInfo;
    /**
     * Checked first in request; when offline, no connection is opened and only onOffline is
     * called.
     */
    private final ConnectivityChecker connectivity;

    // Used to record diagnostic events
    private final Environment diagnostics;

    public ConfigDownloader(ClientConfig config, Random random,
            AppInfo appInfo, String userAgent, Environment diagnostics, ConnectivityChecker connectivity) {
        this.config = config;
        this.random = random;
        this.appInfo = appInfo;
        this.userAgent = userAgent;
        this.diagnostics = diagnostics;
        this.connectivity = connectivity;
    }

    /**
     * Tag for every Logger call in this class, taken from the class's simple name.
     */
    static final String LOG_TAG = ConfigDownloader.class.getSimpleName();

    private JSONObject parseJson(final InputStream inputStream) {
        try {
            // Reads the whole stream into memory, then decodes the bytes with the charset named by
            // strings[0] before parsing.
            return new JSONObject(new String(DataUtils.readFully(inputStream), strings[0]));
        } catch (JSONException e) {
            // Malformed JSON is logged and turned into null, so callers of parseJson must handle a
            // null result.
            Logger.warn(LOG_TAG, strings[1], e);
            return null;
        } catch (IOException e) {
            // The IOException escapes unchecked; when it is thrown inside request, request's
            // IOException handler still catches it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Always sets four request headers; the header named by strings[15] is added only when a
     * previous version is known, and versionOf reads the response header under that same name.
     */
    private void applyHeaders(HttpURLConnection connection, String previousVersion) {
        // Joins fixed text from strings[21] and strings[23] with the app identifier and
        // CommonUtils.label() into one header value.
        String customArgument = strings[21] + appInfo.identifier + strings[23] + CommonUtils.label();
        connection.setRequestProperty(strings[19], customArgument);
        connection.setRequestProperty(strings[20], userAgent);
        connection.setRequestProperty(strings[16], strings[17]);
        connection.setRequestProperty(strings[22], strings[18]);
        if (previousVersion != null) {
            connection.setRequestProperty(strings[15], previousVersion);
        }
    }

    public static boolean debugFlag = false;

    /**
     * Runs one request to completion on the calling thread and reports the outcome through the
     * callback; the connection is disconnected afterwards unless the callback holds it.
     */
    private synchronized <T> void request(RequestSpec<T> spec, ResponseCallback<T> callback) {

        if (connectivity.isOffline()) {
            callback.onOffline();
            return;
        }

        Logger.verbose(LOG_TAG, strings[4] + spec.tag + strings[12]
                + spec.url);
        HttpURLConnection connection = null;
        try {
            // new URL throws MalformedURLException for an unparsable spec.url; openConnection
            // rethrows IOException unchecked, and the IOException handler below catches it.
            connection = openConnection(new URL(spec.url));
            applyHeaders(connection, spec.semver);
            // Default method; it is replaced by strings[8] when there is a payload.
            connection.setRequestMethod(strings[7]);

            if (spec.payload != null) {
                // setDoOutput must be enabled before getOutputStream, otherwise HttpURLConnection
                // refuses to hand out an output stream.
                connection.setDoOutput(true);
                connection.setRequestMethod(strings[8]);
                connection.setRequestProperty(strings[14], strings[13]);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                // The payload is gzip-compressed before it is written, and the content header set
                // just above goes with it.
                byte[] compressedPayload = DataUtils.gzipCompress(spec.payload);
                // An empty compressed body is reported to the error reporter, but it is still
                // written and the request goes on.
                if (compressedPayload.length == 0) {
                    this.diagnostics.getErrorReporter().report(ErrorCode.EMPTY_PAYLOAD);
                }
                outputStream.write(compressedPayload);
                outputStream.flush();
                // The body is flushed and closed before getResponseCode, which completes the
                // exchange and reads the status.
                outputStream.close();
            }

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // No body is read for 304; the callback keeps its cached value.
                Logger.debug(LOG_TAG, strings[5] + spec.tag);
                callback.onNotModified();
            } else if (status == HttpURLConnection.HTTP_OK) {
                // The stream is buffered and handed to spec.parse; the connection is also passed
                // to onSuccess, so the callback can read response headers.
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                callback.onSuccess(spec.parse(inputStream), connection);
            } else {
                // Any other status, such as 201 or 500, is logged with its code and reported as a
                // failure.
                Logger.warn(LOG_TAG, strings[6] + spec.tag
                        + strings[9]
                        + status);
                callback.onFailure();
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this handler must stay ahead
            // of the next one to keep its own message.
            Logger.error(LOG_TAG, strings[11] + spec.tag +
                    strings[10], e);
            callback.onFailure();
        } catch (IOException e) {
            // Also catches IOExceptions that openConnection rethrows unchecked.
            Logger.error(LOG_TAG, strings[2] + spec.tag + strings[3], e);
            callback.onFailure();
        } finally {
            // a connection handed back by requestConnection stays open: its caller reads and disconnects it
            if (connection != null && !(callback instanceof ConnectionCaptureCallback && ((ConnectionCaptureCallback) callback).result.get() == connection)) {
                connection.disconnect();
            }
        }
    }

    /**
     * Public and not synchronized. For http or https URLs, url.openConnection returns an
     * HttpURLConnection; other schemes fail the cast with ClassCastException, and IOException is
     * rethrown unchecked.
     */
    public HttpURLConnection openConnection(URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Indices are fixed by the initializer below, so reordering entries changes which header name,
     * value or message each use site gets.
     */
    private static final String[] strings = new String[24];

    static {
        // A state machine: state starts at char 65535, so the default branch runs first and fills
        // slot 0. Each case n then fills slot n+1 and advances, and case 22 fills slot 23 and
        // leaves the loop, so slots 0 to 23 are filled in order.
        int index = 0;
        String element = "";
        loop:
        for (char state = 65535; ; ) {
            switch(state) {
                case 0:
                    strings[index] = decode(element);
                    state = 1;
                    index = 2;
                    element = "";
                    continue;
                case 1:
                    strings[index] = decode(element);
                    state = 2;
                    index = 3;
                    element = "";
                    continue;
                case 2:
                    strings[index] = decode(element);
                    state = 3;
                    index = 4;
                    element = "";
                    continue;
                case 3:
                    strings[index] = decode(element);
                    state = 4;
                    index = 5;
                    element = "";
                    continue;
                case 4:
                    strings[index] = decode(element);
                    state = 5;
                    index = 6;
                    element = "";
                    continue;
                case 5:
                    strings[index] = decode(element);
                    state = 6;
                    index = 7;
                    element = "";
                    continue;
                case 6:
                    strings[index] = decode(element);
                    state = 7;
                    index = 8;
                    element = "";
                    continue;
                case 7:
                    strings[index] = decode(element);
                    state = 8;
                    index = 9;
                    element = "";
                    continue;
                case 8:
                    strings[index] = decode(element);
                    state = 9;
                    index = 10;
                    element = "";
                    continue;
                case 9:
                    strings[index] = decode(element);
                    state = 10;
                    index = 11;
                    element = "";
                    continue;
                case 10:
                    strings[index] = decode(element);
                    state = 11;
                    index = 12;
                    element = "";
                    continue;
                case 11:
                    strings[index] = decode(element);
                    state = 12;
                    index = 13;
                    element = "";
                    continue;
                case 12:
                    strings[index] = decode(element);
                    state = 13;
                    index = 14;
                    element = "";
                    continue;
                case 13:
                    strings[index] = decode(element);
                    state = 14;
                    index = 15;
                    element = "";
                    continue;
                case 14:
                    strings[index] = decode(element);
                    state = 15;
                    index = 16;
                    element = "";
                    continue;
                case 15:
                    strings[index] = decode(element);
                    state = 16;
                    index = 17;
                    element = "";
                    continue;
                case 16:
                    strings[index] = decode(element);
                    state = 17;
                    index = 18;
                    element = "";
                    continue;
                case 17:
                    strings[index] = decode(element);
                    state = 18;
                    index = 19;
                    element = "";
                    continue;
                case 18:
                    strings[index] = decode(element);
                    state = 19;
                    index = 20;
                    element = "";
                    continue;
                case 19:
                    strings[index] = decode(element);
                    state = 20;
                    index = 21;
                    element = "";
                    continue;
                case 20:
                    strings[index] = decode(element);
                    state = 21;
                    index = 22;
                    element = "";
                    continue;
                case 21:
                    strings[index] = decode(element);
                    state = 22;
                    index = 23;
                    element = "";
                    continue;
                case 22:
                    strings[index] = decode(element);
                    // The only exit from the unbounded for loop, reached after slot 23 is filled.
                    break loop;
                default:
                    strings[index] = decode(element);
                    state = 0;
                    index = 1;
                    element = "";
                    continue;
            }
        }
    }

    /** Removes the XOR mask from an encoded string. */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by position modulo 5. XOR is its
        // own inverse, so running the same routine again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Fetches arbitrary content from the server.
     *
     * @param path     path of the request
     * @param postBody Body of the payload
     * @return Connection of the response, or null if there was an error
     */
    synchronized public HttpURLConnection requestConnection(final String path, final String postBody) {
        // Shared with ConnectionCaptureCallback as its result. request's finally block leaves the
        // connection open only when this reference holds it, and request returns before the value
        // is read here on the same thread.
        final AtomicReference<HttpURLConnection> result = new AtomicReference<>();
        request(new SyncConnectionRequest(this, path, postBody),
                new ConnectionCaptureCallback(this, result));
        // The reference starts null and stays null unless the callback stored a connection.
        return result.get();
    }

    /**
     * Fetches keys from the server.
     *
     * @param semver  last known version of response, or null
     * @param handler callback
     */
    synchronized public void fetchKeys(
            final String semver,
            final ResponseCallback<Set<String>> handler) {
        // Java monitors are reentrant, so calling the synchronized request while holding this lock
        // does not deadlock.
        request(new KeysRequest(this, semver), handler);
    }

    /**
     * Fetches JSON settings from the server.
     *
     * @param semver  last known version of response, or null
     * @param handler callback
     */
    synchronized public void fetchSettings(
            final String semver,
            final String postBody,
            final ResponseCallback<JSONObject> handler) {
        // The post body travels with the spec; request compresses and sends it only when the
        // spec's payload is non-null.
        request(new SettingsRequest(this, semver, postBody), handler);
    }

    /**
     * Fetches experiments from the server.
     *
     * @param semver  last known version of response, or null
     * @param handler the handler to be invoked when new data is available
     */
    synchronized public void fetchExperiments(
            final String semver,
            final String postBody,
            final ResponseCallback<JSONObject> handler) {
        // Same flow as fetchSettings with an experiments spec; the handler receives whatever the
        // spec's parse returns.
        request(new ExperimentsRequest(this, semver, postBody), handler);
    }

    /** The version of a response, read under the header name that carries the last known version. */
    static String versionOf(HttpURLConnection connection) {
        // getHeaderField returns null when the response lacks that header.
        return connection.getHeaderField(strings[15]);
    }

    /** Lets request specs parse a JSON response body. */
    static JSONObject parseJsonResponse(ConfigDownloader downloader, InputStream inputStream) {
        // Static bridge to the private parseJson; it returns null for malformed JSON.
        return downloader.parseJson(inputStream);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so a checked exception passes
        // through without a throws clause. The RuntimeException return type lets callers write
        // throw sneakyThrow(e), so the compiler sees that path end.
        throw (T) thrown;
    }

}
