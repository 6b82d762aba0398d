/*
 * Debug action that serves canned JSON from files instead of calling the event server. execute
 * first writes the request parameters as "key = value" lines to data/<code>.req under the web app
 * path. It then reads data/<code>.res as UTF-8 and sets that as the JSON text; when the file is
 * missing the response is marked failed with a message naming it. Finally the response's
 * attributes are merged into the JSON store. Both file paths go through dataFile.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.web.util.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;

/**
 * 用来调试的Action
 */
@SuppressWarnings("unchecked")
public class DebugAction extends BaseAction {

	private static final String TEST_DATA_PATH = "data/";
	public String execute() throws Exception {

		Map requestMap = WebUtils.getRequestMap(ServletActionContext.getRequest());
		BizEventResponse resp = createDebugEventResponse(requestMap);
		execute(resp);
		// Returning null tells Struts2 to render no result; the JSON store is the output.
		return null;
	}

	private BizEventResponse createDebugEventResponse(Map reqMap) {
		writeParamsToFile(reqMap);
		BizEventResponse resp = new BizEventResponse();
		// The .res file is located from the code field through dataFile.
		String res = readFile(code);
		if (res == null) {
			resp.failure();
			resp.setResultMsg("找不到code="+code+"对应的文件"+code+".res");
		}
		this.getJsonResponse().setJsonText(res);
		return resp;
	}

	private void execute(BizEventResponse resp) {
		this.getJsonResponse().injectExecResult(resp);
		// 查看response对象中""这个属性，若为列表或数组则作为列表返回
		Object o = resp.getAttributes().get("");
		List list = null;
		// An attribute under the empty key holding String[]{"a","b"} becomes the list [a, b]
		// through Arrays.asList, and the other attributes are then not copied.
		if (o instanceof List) {
			list = (List) o;
		} else if (o instanceof Object[]) {
			Object[] array = (Object[]) o;
			list = Arrays.asList(array);
		}

		if (list == null) {
			this.getJsonResponse().putAll(resp.getAttributes());
		} else {
			this.getJsonResponse().setList(list);
		}
	}

	/**
	 * 把请求参数保存到文件
	 */
	private void writeParamsToFile(Map reqParam) {
		Set entries = reqParam.entrySet();
		Iterator it = entries.iterator();
		String content = "";
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			String v = "";
			if (value instanceof String[]) {
				v = arrayToString(((String[]) value));
			} else {
				v = (String) value;
			}
			// Each entry is prefixed with CRLF, so {a=["1","2"]} yields "\r\na = 1,2".
			content = content + "\r\n" + key + " = " + v;
		}
		// An empty parameter map writes nothing, leaving any earlier .req file for this code in
		// place.
		if (!content.equals("")) {
			writeFile(content);
		}
	}

	/**
	 * 把字符数组转换成字符串，each element in array separated by ","
	 */
	private String arrayToString(String[] arr) {
		String content = "";
		// {"x","y","z"} gives "x,y,z"; an empty array gives "".
		for (int i = 0; i < arr.length; i++) {
			if (i == arr.length - 1) {
				content = content + arr[i];
			} else {
				content = content + arr[i] + ",";
			}
		}
		return content;
	}

	/**
	 * 把字符串保存到文件
	 * 
	 * @param content 要保存的字符串
	 */
	private void writeFile(String content) {
		try {
			File file = dataFile(".req");
			if (file == null) {
				return;
			}
			// This overload writes with the platform default encoding and replaces any earlier
			// content.
			FileUtils.writeStringToFile(file, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文件读取字符串内容
	 * 
	 * @return 如果找不到文件返回null，否则返回文件内容
	 */
	private String readFile(String fileName) {
		String ret = null;
		try {
			File f = dataFile(".res");
			if (f == null || !f.exists()) {
				return null;
			}
			ret = FileUtils.readFileToString(f,"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 取得数据目录下与code对应的文件，不在数据目录下时返回null
	 */
	private File dataFile(String suffix) throws IOException {
		String dataPath = WebUtils.getWebAppPath(ServletActionContext
		                .getServletContext())
		                + TEST_DATA_PATH;
		// A code containing ".." resolves outside the data directory and gets null.
		File f = new File(dataPath + code + suffix).getCanonicalFile();
		// A null result makes writeFile skip writing and readFile report the file as missing.
		if (!WebUtils.isInFolder(f, dataPath)) {
			return null;
		}
		return f;
	}
	
	/**
	 * Selects the file pair data/<code>.req and data/<code>.res.
	 */
	private String code;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
