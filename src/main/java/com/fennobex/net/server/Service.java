/*
 * Contract for handling one exchange by reading a request stream and writing a response.
 */
package com.fennobex.net.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Service {
  void serve(InputStream in, OutputStream out) throws IOException;
}
