/*
 * Base for Struts 2 actions that send a file as an attachment. writeToStream clears the current
 * response, sets download and caching headers with a file name encoded for the requesting browser,
 * then copies the stream in 4096-byte chunks and flushes.
 */
package com.fennobex.framework.web.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

/**
 * 以附件方式下载文件的Action基类
 */
public abstract class AbstractDownloadAction extends BaseAction {
	private static final long serialVersionUID = 1L;

	/**
	 * 将流作为附件写到响应中, 并关闭流
	 * 
	 * @param fileName 附件名, 为空时取随机数
	 * @param in 附件内容, 为空时写空内容
	 */
	protected void writeToStream(String fileName, InputStream in) {
		HttpServletResponse response = ServletActionContext.getResponse();
		// reset clears buffered content and headers set earlier; it throws IllegalStateException
		// if the response is already committed, so it must come before any output.
		response.reset();
		response.setContentType("application/x-download");
		// The text after "0." is used, so a random value of 0.4821 gives the name "4821".
		if (fileName == null) fileName = String.valueOf(Math.random()).substring(2);
		String agent = ServletActionContext.getRequest().getHeader("user-agent");
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "public");
		// The browser's user-agent header decides how getEncodeFileName encodes the name.
		response.addHeader("Content-Disposition", "attachment;filename=" + BaseAction.getEncodeFileName(agent, fileName));
		try {
			OutputStream out = response.getOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int len;
				// read returns -1 only at end of stream, and a 0-byte read writes nothing and
				// loops again.
				while ((len = in.read(b)) >= 0)
					out.write(b, 0, len);
				in.close();
			}
			out.flush();
		}
		catch (IOException e) {
			// I/O failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
