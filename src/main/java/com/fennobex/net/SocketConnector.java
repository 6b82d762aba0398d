/*
 * Sends a request over a fresh TCP socket for each sendData call and returns the reply. It writes
 * the whole request, optionally half-closes the output, then reads text lines until the peer
 * closes the connection. The read timeout is in seconds and is set per instance. encode picks the
 * charset for decoding the reply and for re-encoding it to bytes; when it is unset, the platform
 * default is used.
 */
package com.fennobex.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;

/**
 * 简单的socket连接器
 */
public class SocketConnector implements Serializable {
	private String ip;
	private int port;
	private String encode;//编码设置
	private int timeout;//read timeout, seconds

	public static int TIMEOUT_SECONDS = 30;//default read timeout, seconds
	public static boolean DEBUG = false;
	
	private boolean needShutdownOutput = true;
	
	public SocketConnector(String ip, int port, int timeout) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}
	
	public SocketConnector(URL url, int timeout){
		this(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort(), timeout);
	}
	
	public SocketConnector(URL url){
		this(url, TIMEOUT_SECONDS);
	}

	private Socket openSocket() throws SocketException, IOException {
		debug("open socket @" + ip + ":" + port + ", timeout = " + timeout);
		Socket s = new Socket(ip, port);
		// Seconds to milliseconds; per the Socket API, 0 means reads never time out.
		s.setSoTimeout(timeout * 1000);
		debug("socket opened OK.");
		return s;
	}

	private byte[] getBytes(String s) {
    try {
      if (encode != null && encode.length() > 0)
        return s.getBytes(encode);
      else  return s.getBytes();
    }
    catch (Exception ex) {
      return s.getBytes();
    }
  }

	public byte[] sendData(byte[] sendmsg) throws SocketException, IOException {
		Socket s = null;
		try {
			s = openSocket();
        DataOutputStream out = new DataOutputStream(s.getOutputStream());

      BufferedReader input = null;
      if (null != encode && encode.length() > 0)
        input = new BufferedReader(new InputStreamReader(s.
            getInputStream(), getEncode()));
      else
        input = new BufferedReader(new InputStreamReader(s.getInputStream()));

  		debug("writing...");
      debug(new String(sendmsg));
			out.write(sendmsg);
      out.flush();
			debug("wrote OK.");
			// The half-close signals end of input to peers that read until EOF before answering;
			// without it such a peer may never reply, and readLine blocks until the timeout.
			if(isNeedShutdownOutput())
				s.shutdownOutput();

			StringBuffer ret = new StringBuffer();
			String text = "";
			debug("read...");
			while (true) {
				text = input.readLine();
				if (text == null)
					break;
				debug(text);
				// Every line gets CRLF, so a reply using bare LF, or lacking a final newline,
				// comes back with CRLF endings.
				ret.append(text).append("\r\n");
			}
			debug("finished.");
			return getBytes(ret.toString());
		} finally {
			// Closes the socket on success, timeout or any other error.
			if(s != null)
				s.close();
		}
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
	
	protected void debug(String s){
		if(DEBUG)
			System.out.println(s);
	}

  public void setEncode(String encode) {
    this.encode = encode;
  }

  public String getEncode() {
    return encode;
  }

	public boolean isNeedShutdownOutput() {
		return needShutdownOutput;
	}

	public void setNeedShutdownOutput(boolean needShutdownOutput) {
		this.needShutdownOutput = needShutdownOutput;
	}


}
