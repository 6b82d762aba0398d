/*
 * Extends the JDK-internal sun.net HttpClient so that every server socket it opens gets a read
 * timeout of TIMEOUT seconds, 60 unless the static field is changed.
 */
package com.fennobex.net;

import java.io.IOException;
import java.net.URL;

import sun.net.www.http.HttpClient;

public class HTTPClient extends HttpClient {
    public static int TIMEOUT = 60;

    public HTTPClient(URL url) throws IOException {
        super(url, (String) null, 0);
    }

    public HTTPClient(URL url, String proxy, int port) throws IOException {
        super(url, proxy, port);
        usingProxy = proxy != null;
    }

    @Override
    public void openServer(String server, int port) throws IOException {
        super.openServer(server, port);
        serverSocket.setSoTimeout(TIMEOUT * 1000);
    }
}
