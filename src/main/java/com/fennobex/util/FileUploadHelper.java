/*
 * Parses a multipart servlet request with Commons FileUpload. Plain form fields go into a
 * name-to-value map, and each uploaded file is written into a target directory under a
 * timestamp-based name. The temp directory, target directory and size limit are read by
 * parseRequest, so their setters must be called before it. The saved File objects accumulate in a
 * list, and both collections are returned live and never cleared between calls.
 */
package com.fennobex.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploadHelper
{
	private HttpServletRequest request;
	private Map parameters = new HashMap();
	private List fileRs = new ArrayList();
	private String tempDir;
	private String fileDir;
	private long maxSize;

	public FileUploadHelper(HttpServletRequest request) throws Exception
	{
		this.request = request;
	}

	/**
	 * An empty name marks a file input left blank, so nothing is written. Otherwise the client
	 * path is stripped and a timestamp name keeping the extension is chosen in fileDir. The item
	 * is written there and its temporary data deleted. A write failure is rethrown unchecked,
	 * which ends parseRequest with the earlier files already saved and listed.
	 */
	private void upload(FileItem item)
	{
		String file = item.getName();
		if ("".equals(file))
		{
			return;
		}

		String fileName = getFileName(file);
		File uploadedFile = getDateFile(new File(fileDir + "/" + fileName));

		try
		{
			item.write(uploadedFile);
			fileRs.add(uploadedFile);
			item.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	public void parseRequest()
	{
		DiskFileItemFactory factory = new DiskFileItemFactory();

		factory.setSizeThreshold(1024);// 设置缓冲区的大小，超过此大小将写到用于缓冲数据的临时目录中
		// Parts over the threshold are buffered in this directory, so setTempDir must run first.
		factory.setRepository(new File(getTempDir()));

		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setSizeMax(maxSize);

		List items = null;
		try
		{
			items = upload.parseRequest(request);
		}
		catch (FileUploadException e)
		{
			throw new RuntimeException(e);
		}
		// Items are handled in request order; a repeated form field name keeps only its last
		// value, since put replaces the earlier one.
		for (Iterator i = items.iterator(); i.hasNext();)
		{
			FileItem fileItem = (FileItem) i.next();
			if (!fileItem.isFormField())
			{
				upload(fileItem);
			}
			else
			{
				parameters.put(fileItem.getFieldName(), fileItem.getString());
			}
		}

	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public void setRequest(HttpServletRequest request)
	{
		this.request = request;
	}

	public List getFileRs()
	{
		return fileRs;
	}

	public Map getParameters()
	{
		return parameters;
	}

	public String getFileDir()
	{
		return this.fileDir;
	}

	public void setFileDir(String fileDir) throws IOException
	{
		this.fileDir = fileDir;

		File targetDir = new File(fileDir);
		if (!targetDir.exists())
		{
			FileUtil.forceMkdir(targetDir);
		}

	}

	/**
	 * e.g. "a.txt" gives "txt", while ".cfg" and "a." both give an empty extension.
	 */
	private static String getFileType(File file)
	{
		String path = file.getName();
		int idx = path.lastIndexOf(".");
		if (idx <= 0 || idx == path.length() - 1)
		{
			return "";
		}
		else
		{
			return path.substring(idx + 1);
		}
	}

	/**
	 * Cuts the client-side path at the last '/' or, when there is none, at the last '\', e.g.
	 * C:\docs\a.txt gives a.txt. A name with no separator is returned whole, and a trailing
	 * separator gives an empty name.
	 */
	private static String getFileName(String url)
	{
		int idx = url.lastIndexOf("/");
		if (idx < 0)
			idx = url.lastIndexOf("\\");
		if (idx < 0)
			return url; // 不含路径分隔符时本身即为文件名
		if (idx <= 0 || idx == url.length() - 1)
		{
			return "";
		}
		else
		{
			return url.substring(idx + 1);
		}
	}

	private static File getDateFile(File file)
	{
		// A file without an extension gets a name ending in ".". A name already taken, e.g. by an
		// earlier file of the same request within the same millisecond, is made again.
		File f;
		do {
			f = new File(file.getParent() + "/" + TextFormat.formatDate(new Date(), "yyyyMMddHHmmssS") + "." + getFileType(file));
		} while (f.exists());
		return f;
	}

	/**
	 * The input is floored first. For example, 3725.4 gives "1hours 2minutes 5seconds", 125 gives
	 * "2minutes 5seconds" and 45 gives "45 seconds". Once hours are present, minutes and seconds
	 * are shown even at zero.
	 */
	public static String formatTime(double timeInSeconds)
	{
		long seconds = (long) Math.floor(timeInSeconds);
		long minutes = (long) Math.floor(timeInSeconds / 60.0);
		long hours = (long) Math.floor(minutes / 60.0);

		if (hours != 0)
		{
			return hours + "hours " + minutes % 60 + "minutes " + seconds % 60 + "seconds";
		}
		
		else if (minutes%60 != 0)
		{
			return minutes % 60 + "minutes " + seconds % 60 + "seconds";
		}

		return seconds % 60 + " seconds";
	}

	public String getTempDir()
	{
		return tempDir;
	}

	public void setTempDir(String tempDir) throws IOException
	{
		File tempFile = new File(tempDir);
		if (!tempFile.exists())
		{
			FileUtil.forceMkdir(tempFile);
		}
		tempFile.mkdir();
		this.tempDir = tempDir;
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

}
