/*
 * Exercises the package's HTTP, raw-socket and FTP clients against peers that run inside the test
 * on loopback. A JDK HttpServer, started once for the class, logs each request into the shared
 * seen list and answers a fixed GBK text that ends with the request body. Tests can therefore
 * check both what a client sent and how it decoded the reply. rawPeer starts one-shot socket
 * servers when a test needs an exact status line or framing, and the FTP test runs a fake FTP
 * server on port 21. Because seen is static and never cleared, assertions use contains rather than
 * positions.
 */
package com.fennobex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.Permissions;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The network clients against peers started here on loopback.
 */
public class NetworkTest {
	/**
	 * Created and started in startHttp before any test and stopped in stopHttp; port 0 lets the
	 * system choose a free port, which base() reads back through getAddress.
	 */
	private static HttpServer http;
	/**
	 * Written by the server's handler thread and read by test threads; each entry is "method URI
	 * X-Token body", with "null" in place of an absent header.
	 */
	private static final List seen = new ArrayList();

	@BeforeClass
	public static void startHttp() throws Exception {
		// A backlog of 0 asks for the system default queue length.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// The whole body is read before replying so that the reply can echo it.
				byte[] in = org.apache.commons.io.IOUtils.toByteArray(x.getRequestBody());
				// For example, a POST to /post with X-Token t1 and body "body" records "POST /post
				// t1 body".
				seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("X-Token") + " "
						+ new String(in, "GBK"));
				// The reply holds four lines: "line one", an empty line, "secret line", and the
				// greeting followed by the echoed body, all encoded as GBK; the filter and
				// decoding tests are matched against this text.
				byte[] out = ("line one\n\nsecret line\n你好 " + new String(in, "GBK")).getBytes("GBK");
				x.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
				// /chunked answers without a length: chunked to HTTP/1.1, until close to HTTP/1.0
				x.sendResponseHeaders(200, x.getRequestURI().getPath().equals("/chunked") ? 0 : out.length);
				x.getResponseBody().write(out);
				// Closing the exchange ends the response, and this is what ends the body for
				// /chunked.
				x.close();
			}
		});
		http.start();
	}

	@AfterClass
	public static void stopHttp() {
		http.stop(0);
	}

	/**
	 * No trailing slash, so callers append their own path.
	 */
	private String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@Test
	public void httpPostSendsHeadersAndFiltersTheAnswerLines() throws Exception {
		HTTP h = new HTTP(base() + "/post");
		h.addHeaderField("X-Token", "t1");
		h.setTimeout(2000);
		// The filter drops lines that start with "secret" by returning null and keeps every other
		// line as it is.
		h.setFilter(new HTTPLineFilter() {
			public String doFilt(String s) {
				return s.startsWith("secret") ? null : s;
			}
		});
		// The expected text lacks both the empty line and the filtered secret line, and it has a
		// newline after each kept line.
		assertEquals("line one\n你好 body\n", h.post("body".getBytes("GBK")));
		assertTrue(seen.toString(), seen.contains("POST /post t1 body"));
	}

	@Test
	public void httpGoesThroughItsProxy() throws Exception {
		// The .invalid top-level domain never resolves, so this request can only succeed through
		// the proxy set below.
		HTTP h = new HTTP("http://target.invalid/viaproxy");
		h.setProxyHost("127.0.0.1");
		h.setProxyPort(http.getAddress().getPort());
		assertTrue(h.post("p".getBytes()).contains("你好 p"));
		// A proxied request carries the absolute URI in its request line, which the server records
		// as its request URI.
		assertTrue(seen.toString(), seen.contains("POST http://target.invalid/viaproxy null p"));
		assertTrue(h.get().startsWith("line one"));
	}

	/**
	 * The JUnit timeout turns a client that ignores its own timeout into a failure instead of a
	 * hang.
	 */
	@Test(timeout = 20000)
	public void httpGivesUpOnASilentServerAfterItsTimeout() throws Exception {
		// The socket accepts connections into its backlog but never reads or answers them, so
		// connecting succeeds and only the read timeout can end each call; a backlog of 5 leaves
		// room for both the get and the post.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		HTTP h = new HTTP("http://127.0.0.1:" + silent.getLocalPort() + "/");
		// After 500 ms both get and post must surface the raw SocketTimeoutException, not a
		// wrapped one.
		h.setTimeout(500);
		try {
			h.get();
			fail();
		}
		catch (SocketTimeoutException expected) {
		}
		try {
			h.post("p".getBytes());
			fail();
		}
		catch (SocketTimeoutException expected) {
		}
		silent.close();
	}

	/** a raw socket peer answering one request with the given status and body */
	private int rawPeer(final String status, final byte[] body, final boolean withLength) throws Exception {
		// A backlog of 1 and a single accept: each port answers exactly one request, then the
		// thread closes both sockets.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = ss.accept();
					InputStream in = s.getInputStream();
					byte[] buf = new byte[4096];
					// One read is enough for the small requests these tests send; the request
					// content is ignored.
					in.read(buf);
					OutputStream out = s.getOutputStream();
					// An HTTP/1.0 status line; when withLength is false there is no
					// Content-Length, so the body ends only when the socket closes.
					out.write(("HTTP/1.0 " + status + "\r\n" + (withLength ? "Content-Length: " + body.length + "\r\n" : "") + "\r\n").getBytes());
					out.write(body);
					out.flush();
					s.close();
					ss.close();
				}
				catch (Exception e) {
					// The exception ends only this thread; the test sees the problem as a failed
					// client call.
					throw new RuntimeException(e);
				}
			}
		}).start();
		return ss.getLocalPort();
	}

	@Test
	public void httpnsReadsTheGb2312BodyOrReportsItsCodes() throws Exception {
		byte[] body = "结果 ok".getBytes("GB2312");
		HTTPNS ns = new HTTPNS("http://127.0.0.1:" + rawPeer("200 OK", body, true) + "/x");
		ns.setTimeout(5);
		assertEquals("结果 ok", ns.post("q"));
		// Without a Content-Length the expected result gains a trailing newline, while the framed
		// body above comes back exactly.
		assertEquals("结果 ok\n", new HTTPNS("http://127.0.0.1:" + rawPeer("200 OK", body, false) + "/x").post("q"));
		HTTPNS chunked = new HTTPNS(base() + "/chunked?x=1");
		chunked.setTimeout(5);
		// The chunked reply decodes to the same greeting and echo, and the expected text again
		// ends with a newline.
		assertTrue(chunked.post("q").endsWith("你好 q\n"));
		assertTrue(seen.toString(), seen.contains("POST /chunked?x=1 null q"));
		// A URL with no path still posts and is answered by the "/" context.
		String noPath = new HTTPNS(base()).post("e");
		assertTrue(noPath, noPath.contains("你好 e"));
		try {
			// A 500 status line becomes an HTTPNSException whose message includes the code.
			new HTTPNS("http://127.0.0.1:" + rawPeer("500 Bad", body, true) + "/x").post("q");
			fail();
		}
		catch (HTTPNSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
		// a refused post closes its connection
		final ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final List ended = new ArrayList();
		// The peer answers 500 and then reads until the client closes; end of stream records
		// "closed", while its 5 s read timeout throws and records nothing.
		Thread peer = new Thread() {
			public void run() {
				try {
					Socket s = refusing.accept();
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.0 500 Bad\r\nContent-Length: 0\r\n\r\n".getBytes());
					s.setSoTimeout(5000);
					while (s.getInputStream().read() >= 0);
					ended.add("closed");
				}
				catch (Exception e) {
				}
			}
		};
		peer.start();
		try {
			new HTTPNS("http://127.0.0.1:" + refusing.getLocalPort() + "/x").post("q");
			fail();
		}
		catch (HTTPNSException expected) {
		}
		// Waits longer than the peer's 5 s read timeout, so ended is final when it is checked.
		peer.join(6000);
		assertEquals(Arrays.asList(new String[] { "closed" }), ended);
		// Binding and then closing gives a port with nothing listening, so the connection is
		// refused and the message must carry the client's connection-failure text.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		try {
			new HTTPNS("http://127.0.0.1:" + port + "/x").post("q");
			fail();
		}
		catch (HTTPNSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("无法建立HTTP连接"));
		}
	}

	/**
	 * Subclass that exposes the SO_TIMEOUT of the inherited serverSocket field, so the test can
	 * check the timeout the client opened with.
	 */
	static class TimedClient extends HTTPClient {
		TimedClient(URL url) throws java.io.IOException {
			super(url);
		}

		int timeout() throws Exception {
			return serverSocket.getSoTimeout();
		}
	}

	@Test
	public void httpClientsOpenWithTheirReadTimeout() throws Exception {
		// TIMEOUT is static and stays 7 for later tests in the same JVM; the assertion shows it is
		// turned into milliseconds, 7 becoming 7000.
		HTTPClient.TIMEOUT = 7;
		assertEquals(7000, new TimedClient(new URL(base() + "/")).timeout());
		// HTTPNetClient is only opened and closed; nothing beyond the absence of an exception is
		// checked.
		HTTPNetClient net = new HTTPNetClient(new URL(base() + "/"));
		net.closeServer();
	}

	@Test
	public void socketConnectorRoundTrip() throws Exception {
		int port = rawPeer("200 OK", "echo".getBytes(), true);
		// The peer sends "HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\necho"; the expected answer
		// ends in "echo\r\n", a CRLF after the last line even though the peer sent none.
		SocketConnector c = new SocketConnector("127.0.0.1", port, 5);
		String answer = new String(c.sendData("hello\n".getBytes()));
		assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK\r\n") && answer.endsWith("echo\r\n"));
	}

	@Test
	public void ftpUploadsChecksDownloadsAndDeletesFiles() throws Exception {
		FakeFtpServer server = new FakeFtpServer();
		// The fixed port 21 is needed because the check further down connects to an ftp URL that
		// has no port.
		server.setServerControlPort(21);
		FileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/home"));
		server.setFileSystem(fs);
		server.addUserAccount(new UserAccount("u", "p", "/home"));
		server.start();
		try {
			FTPClientUtil ftp = new FTPClientUtil();
			assertTrue(ftp.connect("127.0.0.1", "u", "p"));
			ftp.uploadAsString("内容 one", "指令.txt");
			// The upload lands in the user's home directory /home, which is set on the account
			// above.
			assertTrue(fs.exists("/home/指令.txt"));
			assertEquals("内容 one", ftp.downloadAsString("指令.txt"));
			try {
				// Uploading to an existing name fails with an IOException unless againFlag is set;
				// with the flag set, the next upload overwrites the file.
				ftp.uploadAsString("again", "指令.txt");
				fail();
			}
			catch (java.io.IOException e) {
				assertEquals("远程文件已经存在", e.getMessage());
			}
			ftp.againFlag = true;
			ftp.uploadAsString("内容 two", "指令.txt");
			assertEquals("内容 two", ftp.downloadAsString("指令.txt"));
			ftp.deleteRemoteFile("指令.txt");
			assertTrue(!fs.exists("/home/指令.txt"));
			try {
				// A path through a directory that does not exist fails with an IOException whose
				// message starts with the upload-failure text.
				ftp.uploadAsString("x", "无此目录/a.txt");
				fail();
			}
			catch (java.io.IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("上传文件失败"));
			}
			// listed, but its folder may not be entered
			DirectoryEntry shut = new DirectoryEntry("/home/shut");
			// Without the execute bit the directory is listed but cannot be entered, so the
			// download fails with the download-failure prefix.
			shut.setPermissions(new Permissions("rw-rw-rw-"));
			fs.add(shut);
			fs.add(new FileEntry("/home/shut/a.txt", "x"));
			try {
				ftp.downloadAsString("shut/a.txt");
				fail();
			}
			catch (java.io.IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("下载文件失败"));
			}
			// a URL without a port reaches its scheme's default port
			String greeting = new String(new SocketConnector(new URL("ftp://127.0.0.1/"), 5).sendData("QUIT\r\n".getBytes()));
			// An FTP server greets with reply code 220 on connect, before the QUIT it is sent is
			// answered.
			assertTrue(greeting, greeting.startsWith("220"));
			ftp.disconnect();
			// A wrong password makes connect return false instead of throwing.
			assertTrue(!new FTPClientUtil().connect("127.0.0.1", "u", "wrong"));
		}
		finally {
			// Runs in finally, so port 21 is freed even when an assertion fails.
			server.stop();
		}
	}
}
