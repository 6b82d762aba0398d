/*
 * Wraps one Apache Commons Net FTPClient so that string content can be uploaded to and downloaded
 * from a server. connect must succeed first; it logs in and switches to passive mode and binary
 * transfers, and disconnect ends the session. Both transfer methods check existence first with a
 * single-entry listing. againFlag decides whether an upload may replace an existing remote file.
 */
package com.fennobex.net;

import com.fennobex.util.IOUtil;
import com.fennobex.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/***   

* @描述 FTPClientUtil.java：封装FTP客户端

*/
public class FTPClientUtil {

	/**
	 * The one session shared by every method; its connection state decides whether connect does
	 * anything.
	 */
	public FTPClient ftpClient = new FTPClient();

	private LogUtil log = LogUtil.instance(this);

	// 指定远程服务器上的文件或路径被覆盖
	public boolean againFlag = false;
	
	public boolean connect(String hostname, String username, String password)
			throws IOException {
		// An open connection is reused as is, even if different credentials are passed.
		if (ftpClient.isConnected()) {
			return true;
		}
		// Set before connecting so remote file names are exchanged in GBK.
		ftpClient.setControlEncoding("GBK");
		ftpClient.connect(hostname,FTP.DEFAULT_PORT);
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			if (ftpClient.login(username, password)) {
			    // 进入本地被动模式
			    ftpClient.enterLocalPassiveMode(); 
				// 设置传输类型为二进制
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				return true;
			}
		}
		// Reached when either the greeting reply or the login fails; the socket is closed and
		// false is returned.
		disconnect();
		return false;
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	public void deleteRemoteFile(String remoteFileName) {
		try {
			// The boolean result of deleteFile is ignored; only an IOException surfaces, wrapped
			// unchecked.
			ftpClient.deleteFile(remoteFileName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean exists(String remote) throws IOException {
		FTPFile[] files = ftpClient.listFiles(remote);
		// Counts as existing only when the listing has exactly one entry; zero or several entries
		// count as absent.
		if (files.length == 1) {
			return true;
		}
		return false;
	}

	public String downloadAsString(String remote)
			throws IOException {
		if(!exists(remote)) {
			log.error("远程文件不存在");
			throw new IOException("远程文件不存在");
		}
        // A null stream means the server refused to start the transfer.
        InputStream in = ftpClient.retrieveFileStream(remote);
        if (in == null) {
            throw new IOException("下载文件失败：" + ftpClient.getReplyString());
        }
        String result = IOUtil.toString(in);
        in.close();
       
		// Must follow closing the stream so the transfer reply is consumed before the next
		// command; a failure here is only logged and the text is still returned.
		boolean completed = ftpClient.completePendingCommand();
		if (!completed) {
			log.error("下载文件失败！");
		}
		return result;
	}

	public void uploadAsString(String content, String remote)
			throws IOException {
		// An existing remote file is replaced only when againFlag is true; otherwise the upload
		// fails with an IOException.
		if(exists(remote)) {
			// 远程存在
			if(againFlag) {
				// 再次发送
				InputStream is = IOUtil.toInputStream(content);
				ftpClient.remoteStore(remote);
				if (!ftpClient.storeFile(remote, is)) {
					throw new IOException("上传文件失败：" + ftpClient.getReplyString());
				}
			} else {
				// 非再次发送，远程文件已经存在
				log.error("在非指令重发的情况下,远程文件已经存在");
				throw new IOException("远程文件已经存在");
			}
		} else {
			// 远程将要上传的文件不存在，那么直接上传文件
			InputStream is = IOUtil.toInputStream(content);
			if (!ftpClient.storeFile(remote, is)) {
				throw new IOException("上传文件失败：" + ftpClient.getReplyString());
			}
		} 
	}

	/**
	 * Demonstration run: connect, upload, download and print, then disconnect; any IOException is
	 * printed rather than rethrown.
	 */
	public static void main(String[] args){
		FTPClientUtil myFtp = new FTPClientUtil();
		try {
			// 连接
			myFtp.connect("203.0.113.10", "ftpuser", "<password>");
			// 上传
			myFtp.uploadAsString("sample.content", "data/activemq.packety");
			// 下载
			System.out.println(myFtp.downloadAsString("data/activemq.packety"));
			// 关闭
			myFtp.disconnect();
		} catch (IOException e) {
			System.out.println("连接FTP出错："+e.getMessage());
		}
		System.out.println("Over");
	}

}
