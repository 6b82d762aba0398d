/*
 * Subclasses the JDK's internal HTTP client so every server socket it opens gets a read timeout of
 * TIMEOUT seconds.
 */
package com.fennobex.net;

import java.io.IOException;
import java.net.URL;

import sun.net.www.http.HttpClient;

/**
 * 继承sun.net.www.http.HttpClient，重写openServer添加超时设置
 */
public class HTTPNetClient extends HttpClient {
	public static int TIMEOUT = 60;

	public HTTPNetClient(URL url) throws IOException {
		super(url, (String)null, 0);
	}

	public HTTPNetClient(URL url, String p, int port) throws IOException {
		super(url, p, port);
	}

	public void openServer(String server, int port) throws IOException {
		super.openServer(server, port);
		// Set only after super.openServer, because serverSocket exists only once the connection is
		// open; TIMEOUT is seconds, so 60 becomes 60000 ms.
		serverSocket.setSoTimeout(TIMEOUT * 1000);
	}

}
