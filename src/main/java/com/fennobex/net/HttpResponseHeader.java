/*
 * Reads a response header from a buffered stream and parses it: up to TOP_LINE_COUNT lines,
 * stopping at the first blank line or end of stream. The first line gives the status code and
 * reason phrase, and any line may supply Content-Length and Content-Type. Any exception while
 * reading or parsing becomes an HTTPNSException with code -2.
 */
package com.fennobex.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

class HttpResponseHeader {

  int statusCode = 0;
  String statusString = "";

  static int TOP_LINE_COUNT = 20;

  StringBuffer[] buffer = null;

  String serverName = "";
  String mimeVersion = "";
  /**
   * Kept as the result when no line contains "Content-Type:".
   */
  String contentType = "application/x-www-form-urlencoded";

  int contentLength = 0;

  private void parseStatus(StringBuffer buf) {
    StringTokenizer st = new StringTokenizer(buf.toString());
    // Skips the protocol token, so "HTTP/1.1 404 Not Found" gives statusCode 404 and statusString
    // "Not Found", with the words rejoined by single spaces.
    st.nextToken();

    statusCode = Integer.parseInt(st.nextToken());
      StringBuffer sb = new StringBuffer();
    while (st.hasMoreTokens()) {
        sb.append(st.nextToken());
        if(st.hasMoreTokens())
            sb.append(" ");
    }
    statusString = sb.toString();
  }

  private void read(BufferedInputStream in) throws IOException {
    buffer = new StringBuffer[TOP_LINE_COUNT];
    int b = 0;
    for (int i = 0; i < TOP_LINE_COUNT; i++) {
      buffer[i] = new StringBuffer();
      b = 0;
      // A CR is dropped and an LF ends the line, so both CRLF and bare LF endings work.
      while (b != '\n' && b != -1) {
        b = in.read();
        if (b != '\n' && b != '\r' && b != -1)
          buffer[i].append((char)b);
      }
      // The blank or final line stays in buffer, and the slots after it stay null.
      if (b == -1 || buffer[i].length() == 0)
        break; // empty line or stream end
    }
    String token, buf;
    // Stops at the first null slot; the bound on buffer.length covers the case where all lines
    // were read without a break.
    for (int i = 0; i < buffer.length && buffer[i] != null; i++) {
      buf = new String(buffer[i]);
      token = parseToken(buf, "Content-Length:");
      if (token != null)
        contentLength = Integer.parseInt(token);
      token = parseToken(buf, "Content-Type:");
      if (token != null)
        contentType = token;
    }
  }

  private String parseToken(String buf, String token) {
    int loc = buf.indexOf(token);
    if (loc >= 0) {
      // Matching is case-sensitive and may occur anywhere in the line; "Content-Length: 42" yields
      // "42" after trim.
      return buf.substring(loc + token.length()).trim();
    }
    else
      return null;
  }

  HttpResponseHeader(BufferedInputStream in) throws HTTPNSException {
    try {
      read(in);
      parseStatus(buffer[0]);
    }
    catch (Exception e) {
      throw new HTTPNSException(-2, "Error parsing HTTP status line \"\": " + e);
    }
  }

  public String toString() {
    return "{status-Code:" + statusCode +
        "; status-String:" + statusString +
        "; content-Type:" + contentType +
        "; content-Length:" + contentLength +
        "}";
  }
}
