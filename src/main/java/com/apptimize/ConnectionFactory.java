/*
 * Declares how a socket client is created for a URI, with a listener and header pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory {
    public SocketClient createSocket(URI uri, ConnectionListener listener, List<Pair<String, String>> headers);
}
