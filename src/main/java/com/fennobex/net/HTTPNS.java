/*
 * post opens a socket to the target host, or to the static proxy when one is set, and writes the
 * header from buildPostHeader followed by the body. It then parses the reply header with
 * HttpResponseHeader and reads the body, either by its content length or line by line until the
 * stream ends, and decodes it as GB2312. The proxy settings and debug flag are static, so they are
 * shared by every instance, and the instance proxy setters write those static fields. Custom
 * headers are kept in insertion order.
 */
package com.fennobex.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * Sends an HTTP/1.0 POST by writing the request to a plain socket and parsing the reply itself.
 * HTTP/1.0 keeps the reply unchunked and lets the server close the connection after it.
 */
public class HTTPNS {

    /**
     * When true, debug prints the parsed response header to stderr.
     */
    public static boolean DEBUG = false;

    /**
     * Counts failures to open a connection across all instances and is never reset.
     */
    public static int errcount = 0;

    private static final String HTTP_VERSION = "1.0";
    private static final int HTTP_DEFAULT_PORT = 80;
    public static final String HEADER_POST = "POST";
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String RES_CONTENT_LENGTH_START = "CONTENT_LENGTH:";
    /**
     * Size of the buffer that gathers header and body before they are flushed to the socket.
     */
    public static int outputBufferSize = 512;
    /**
     * Static, so setting a proxy through any instance routes every instance's requests through it.
     */
    public static String proxyHost = null;
    public static int proxyPort = 8080;
    public static final String HEADERVAL_DEFAULT_CHARSET = "iso-8859-1";

    /**
     * Multiplied by 1000 in post: 120 gives a 120000 ms socket read timeout.
     */
    private int timeout = 120; // second

    private String userAgent = "webapp";
    private String contentType = "application/x-www-form-urlencoded";

    private URL url;
    /**
     * Names keep insertion order and values live in the map, so adding a name twice emits its
     * header line twice, both carrying the latest value.
     */
    private Vector headerFields = new Vector();
    private HashMap headerValues = new HashMap();

    public HTTPNS(String urlStr) throws MalformedURLException {
        this(new URL(urlStr));
    }

    public HTTPNS(URL url) {
        setUrl(url);
    }

    private static void debug(String s) {
        if (DEBUG) {
            System.err.println(s);
        }
    }

    private static Socket buildSocket(URL url, int port, String _proxyHost,
            int _proxyPort) throws Exception {
        String host = null;
        // A proxy replaces both the host and the port taken from the URL.
        if (_proxyHost == null) {
            host = url.getHost();
        } else {
            host = _proxyHost;
            port = _proxyPort;
        }
        return new Socket(host, port);
    }

    private static int getPort(URL url) throws HTTPNSException, IOException {
        int port = url.getPort();
        // URL.getPort is -1 when the URL names no port, and that falls back to 80.
        if (port < 0) {
            port = HTTP_DEFAULT_PORT;
        }
        return port;
    }

    protected StringBuffer buildPostHeader(URL url, byte[] contentBytes) {
        StringBuffer headerbuf = new StringBuffer();
        // Without a proxy, the request target is the path with the query string, "/" for an empty
        // path. With a proxy, the full URL is sent. The Host header always carries a port, e.g.
        // "Host: h:80".
        headerbuf.append(HEADER_POST).append(' ').append(
                (proxyHost != null) ? url.toExternalForm()
                        : url.getPath().length() == 0 ? "/" + url.getFile() : url.getFile())
                .append(" HTTP/").append(HTTP_VERSION).append("\r\n").append(
                        HEADER_HOST).append(": ").append(url.getHost())
                .append(':').append(url.getPort() < 0 ? HTTP_DEFAULT_PORT : url.getPort()).append("\r\n").append(
                        HEADER_USER_AGENT).append(": ").append(
                        getUserAgent() + "\r\n").append(HEADER_CONTENT_TYPE)
                .append(": ").append(getContentType() + "\r\n").append(
                        HEADER_CONTENT_LENGTH).append(": ").append(
                        contentBytes.length)
                .append("\r\n");

        // Custom headers follow the fixed ones, and the empty line appended after them ends the
        // header block.
        for (int i = 0; i < headerFields.size(); i++) {
            headerbuf.append(headerFields.get(i).toString()).append(": ")
                    .append(headerValues.get(headerFields.get(i)).toString())
                    .append("\r\n");
        }
        headerbuf.append("\r\n");
        return headerbuf;
    }

    public void addHeaderField(String name, String value) {
        headerFields.add(name);
        headerValues.put(name, value);
    }

    public void clearHeaderFields() {
        headerFields.clear();
        headerValues.clear();
    }

    private byte[] readContent(BufferedInputStream in,
            HttpResponseHeader header) throws HTTPNSException {
        byte[] bytes = null;
        try {
            // With a positive length the body is read exactly; otherwise it is read until the
            // server closes the connection.
            if (header.contentLength > 0) {

                int contentLength = header.contentLength;
                bytes = new byte[contentLength];
                int offset = 0;
                int len = 0;

                // read may return fewer bytes than asked: for length 10 it may take 4 bytes, then
                // 6, before offset reaches 10.
                while (header.contentLength - offset > 0) {
                    len = in.read(bytes, offset, header.contentLength - offset);
                    // End of stream before the full length stops the loop, leaving offset short
                    // and triggering the -3 error below.
                    if (len < 0) {
                        break;
                    }
                    offset = offset + len;

                }
                if (offset != contentLength) {
                    throw new HTTPNSException(
                            -3,
                            "Error reading contents: the Content-Length field in the response header "
                                    + "was not equal to the stream length . ");
                } else {
                    return bytes;
                }

            } else {
                // Uses the platform default charset both ways, and every line gets a trailing
                // '\n', so CRLF endings become LF.
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        in));
                String s = "";
                StringBuffer ret = new StringBuffer();
                for (s = rd.readLine(); s != null; s = rd.readLine()) {
                    ret.append(s).append('\n');
                }
                bytes = new String(ret).getBytes();
                rd.close();
                return bytes;
            }
        } catch (Exception e) {
            // Every failure here, including the length mismatch above, is rewrapped with code -3
            // and the original text in the message.
            throw new HTTPNSException(-3,
                    "Error reading contents " + e);
        }
    }

    public String post(String content) throws HTTPNSException, IOException {

        return post(getUrl(), content);

    }

    public String post(byte[] content) throws HTTPNSException, IOException {
        return post(getUrl(), content);

    }

    public String post(URL _url, String content) throws HTTPNSException,
            IOException {
        // The string is encoded with the platform default charset before sending.
        return post(_url, content.getBytes());

    }

    public String post(URL url, byte[] contentBytes) throws HTTPNSException,
            IOException {
        OutputStream outStream = null;
        InputStream inStream = null;
        byte[] bytes = null;
        int port = -1;
        Socket s = null;
        try {
            port = getPort(url);
            // Any failure while resolving the port, connecting or opening the streams counts in
            // errcount and becomes code -1 with the cause attached.
            s = buildSocket(url, port, proxyHost, proxyPort);
            s.setSoTimeout(timeout * 1000);
            outStream = s.getOutputStream();
            inStream = s.getInputStream();

        } catch (Exception e) {
            errcount++;
            throw new HTTPNSException(-1, "无法建立HTTP连接",
                    e);
        }
        byte[] postBytes = contentBytes;
        HttpResponseHeader header = null;
        try {
            StringBuffer headerbuf = buildPostHeader(url, postBytes);
            BufferedOutputStream bOutStream = new BufferedOutputStream(outStream,
                    outputBufferSize);
            // Header text is encoded as ISO-8859-1; the body bytes are written as given.
            bOutStream.write(headerbuf.toString().getBytes(HEADERVAL_DEFAULT_CHARSET));
            bOutStream.write(postBytes);
            bOutStream.flush();
            outStream.flush();

            BufferedInputStream bInStream = new BufferedInputStream(inStream);
            header = new HttpResponseHeader(bInStream);
            debug("response header is :" + header);
            // A 100 status lets the body be read, but the check below then rejects it; every other
            // non-200 status fails here before any body is read.
            if (header.statusCode != 200
                    && header.statusCode != 100) {
                throw new HTTPNSException(-3,
                        "HTTP STATUS CODE = " + header.statusCode + ".\r\n "
                                + "HEADER IS: " + header);
            } else {
                bytes = this.readContent(bInStream, header);
            }

            // Explicit closes on the success path; the finally block still closes the socket
            // either way.
            bOutStream.close();
            outStream.close();
            bInStream.close();
            inStream.close();
        } finally {
            // Closing the socket also closes its streams, on success and on any failure above.
            s.close();
        }
        try {
            // For a 100 status this exception carries the body decoded as GBK, and the catch below
            // rewraps it with code -3.
            if (header.statusCode != 200) {
                throw new HTTPNSException(-3,
                        "HTTP STATUS CODE = " + header.statusCode + ".\r\n "
                                + (bytes == null ? "No Valid Content"
                                        : new String(bytes, "GBK")));
            }
            // The body is decoded as GB2312 whatever charset the response declares.
            return bytes == null ? null : new String(bytes, "GB2312");
        } catch (Exception e) {
            // The message goes to stderr before rethrowing, so the same failure is both printed
            // and thrown.
            System.err.println(e.getMessage());
            throw new HTTPNSException(-3,
                    "Error reading contents " + e);
        }
    }

    public void setUserAgent(String newUserAgent) {
        userAgent = newUserAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setContentType(String newContentType) {
        contentType = newContentType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Writes the static field, so the change applies to every HTTPNS instance.
     */
    public void setProxyPort(int proxyPort) {
        HTTPNS.proxyPort = proxyPort;
    }

    public void setProxyHost(String proxyHost) {
        HTTPNS.proxyHost = proxyHost;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Only prints the parts of a sample URL; no request is sent.
     */
    public static void main(String[] argv) throws Exception {
        URL url = new URL("http://127.0.0.1:7001/wst/index.jsp?id=001");
        System.out.println("HOST=" + url.getHost());
        System.out.println("PATH=" + url.getPath());
        System.out.println("PORT=" + url.getPort());
        System.out.println("QUERY=" + url.getQuery());
        System.out.println("PROTOCOL=" + url.getProtocol());
        System.out.println("ExternalForm=" + url.toExternalForm());
        System.out.println(url.getHost() + ':' + url.getPort());
    }

}
