/*
 * Loads JavaScript files from one or more directories into an in-memory table keyed by file name
 * without its extension. It works out each script's dependencies from "@depJs" markers and
 * assembles a script together with its dependencies into one string. getInstance keeps one loader
 * per servlet context, and init or a name lookup through getJsClass scans the directories and
 * fills the table. loadJs then walks the dependency order, refreshing changed files and skipping
 * ones the caller already has, while isModified lets callers compare the files against a timestamp
 * before asking for content again.
 */
package com.fennobex.framework.web;

import com.fennobex.framework.web.util.WebUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsLoader {
	private static Logger logger = LoggerFactory.getLogger(JsLoader.class);

	/**
	 * Directories searched by name lookups and full scans; load(File) appends to it.
	 */
	private List jsDirs;

	private String encoding = "UTF-8";

	/**
	 * 存放js对像用的
	 */
	private final Map jsMap = new HashMap();

	/**
	 * Accepts directories as well as .js files so that the recursive scan in load(File, String)
	 * can descend into subfolders.
	 */
	private FileFilter jsFileFilter = new FileFilter() {

		public boolean accept(File file) {
			return file.isDirectory() || file.getName().endsWith(".js");
		}

	};

	/**
	 * Double-checked creation under a lock on the servlet context; the constructor itself stores
	 * the new loader under WebUtils.JSLOAD_KEY, which is why the second getAttribute inside the
	 * lock finds an instance made by another thread.
	 */
	public static JsLoader getInstance(ServletContext servletContext) {
		JsLoader jsLoader = (JsLoader) servletContext
				.getAttribute(WebUtils.JSLOAD_KEY);
		if (jsLoader == null) {
			synchronized (servletContext) {
				jsLoader = (JsLoader) servletContext.getAttribute(WebUtils.JSLOAD_KEY);
				if (jsLoader == null) {
					jsLoader = new JsLoader(servletContext);
				}
			}
		}
		return jsLoader;
	}

	private JsLoader() {
	}

	private JsLoader(File[] files) {
		this.jsDirs = Arrays.asList(files);
	}

	/**
	 * Uses the real path of WebUtils.JS_PATH as the only directory and throws a RuntimeException
	 * if it is missing or not a directory, so a bad path fails at construction.
	 */
	private JsLoader(ServletContext servletContext) {

		File appJsFolder = new File(servletContext
				.getRealPath(WebUtils.JS_PATH));

		List jsFolders = new ArrayList();
		jsFolders.add(appJsFolder);

		for (Iterator itor = jsFolders.iterator(); itor.hasNext();) {
			File jsFolder = (File) itor.next();
			if (!jsFolder.exists() || !jsFolder.isDirectory()) {
				throw new RuntimeException("不存在的js目录:" + jsFolder.toString());
			}
		}

		this.jsDirs = jsFolders;
		servletContext.setAttribute(WebUtils.JSLOAD_KEY, this);
	}

	/**
	 * 加载指定目录的js
	 * 
	 * @param dir
	 */
	public void load(File dir) {
		try {
			load(dir, "*");
			initJsDepend();
			logger.info("完成js文件加载工作，共加载{}个js", new Object[] { new Integer(
					this.jsMap.size()) });
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Runs in finally, so the directory is remembered for later lookups by name even when
			// the scan throws.
			if (!this.jsDirs.contains(dir)) {
				this.jsDirs.add(dir);
			}
		}
	}

	/**
	 * Scans every configured directory, then parses dependencies for every loaded script; an
	 * IOException becomes a RuntimeException.
	 */
	public void init() {
		try {
			load("*");
			initJsDepend();
			logger.info("完成js文件加载工作，共加载{}个js", new Object[] { new Integer(
					this.jsMap.size()) });
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Result order comes from getDepJsList, so if A depends on B and B on C, the output is C, B,
	 * A. A script named in loadedJsLibs is left out unless its file has changed, in which case it
	 * is refreshed and emitted again; an unknown jsName gives an empty string.
	 */
	public String loadJs(String jsName, String[] loadedJsLibs)
			throws IOException {
		if (loadedJsLibs == null) {
			loadedJsLibs = new String[0];
		}
		List hasLoadJsLibs = new ArrayList();
		for (int i = 0; i < loadedJsLibs.length; i++) {
			String j = loadedJsLibs[i];
			hasLoadJsLibs.add(j);
		}
		JsClass jsClass = getJsClass(jsName);

		if (jsClass == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		List list = getDepJsList(jsClass, new ArrayList());
		list.add(jsClass);

		JsClass js;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			js = (JsClass) iterator.next();
			if (js.isModified()) {
				refresh(js);
				// refresh updates the same object in place; reading it back from jsMap gives the
				// entry as currently stored.
				js = (JsClass) jsMap.get(js.getJsName());
			} else {
				if (hasLoadJsLibs.contains(js.getJsName())) {
					continue;
				}
			}
			sb.append(js.getContent());
		}

		return sb.toString();

	}

	/**
	 * date is in milliseconds like File.lastModified; the result is true if the script is unknown
	 * or if it or any dependency changed later, and an IOException is logged and answered with
	 * false.
	 */
	public boolean isModified(String jsName, long date) {
		try {
			JsClass jsClass = getJsClass(jsName);
			if (jsClass == null) {
				return true;
			}

			if (jsClass.getJsFile().lastModified() > date) {
				return true;
			}

			List list = getDepJsList(jsClass, new ArrayList());
			JsClass js;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				js = (JsClass) iterator.next();

				if (js.getJsFile().lastModified() > date) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 加载指定的类
	 * 
	 * @param jsName
	 * @throws IOException
	 */
	private void load(String jsName) throws IOException {
		// Rescans every directory for the one name, so the last matching file found wins.
		for (Iterator itor = this.jsDirs.iterator(); itor.hasNext();) {
			File file = (File) itor.next();
			load(file, jsName);
		}
	}

	/**
	 * 加载指定目录的js文件，包括子目录下的。
	 * 
	 * @param dir
	 * @throws IOException
	 */
	private void load(File dir, String target) throws IOException {
		// target "*" loads every .js file, otherwise only files whose derived name equals target.
		// An existing entry is reused and refilled, so two files with the same name in different
		// folders end in one entry pointing at the file seen last.
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles(this.jsFileFilter);

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				String fName = getJsName(file);
				if (("*".equals(target)) || (target.equals(fName))) {
					JsClass jsClass = (JsClass) this.jsMap.get(fName);
					if (jsClass == null) {
						jsClass = new JsClass(this);
					}
					fillJsClass(jsClass, file);

					this.jsMap.put(jsClass.getJsName(), jsClass);
				}
			} else if (file.isDirectory()) {
				load(file, target);
			}
		}
	}

	/**
	 * Clearing the dependency list marks the entry for re-parsing by getJsClass or initJsDepend.
	 */
	private void fillJsClass(JsClass jsClass, File file) throws IOException {

		synchronized (JsLoader.class) {
			jsClass.setJsName(getJsName(file));
			jsClass.setLastModifiedTime(file.lastModified());
			jsClass.setJsFile(file);
			jsClass.setDependJsList(null);
		}
	}

	/**
	 * 获取js的完全限定类名
	 * 
	 * @param file
	 * @return
	 */
	private String getJsName(File file) {
		// Strips only the last extension, so "Nstc.MainView.js" gives "Nstc.MainView"; a name
		// whose only dot is the first character, such as ".js", is kept whole.
		String f = file.getName();
		int idx = f.lastIndexOf('.');
		String fileName = "";
		if (idx > 0)
			fileName = f.substring(0, idx);
		else {
			fileName = file.getName();
		}
		return fileName == null ? "" : fileName.trim();
	}

	/**
	 * The file body is wrapped so it runs only while the name is not yet a function, and a second
	 * guarded block appends the name to Nstc.jsLibs once it is one.
	 */
	protected String readJsFile(File file) throws IOException {
		String content = null;
		if (file.exists()) {
			content = FileUtils.readFileToString(file, this.encoding);
			
		}
		String jsName = getJsName(file);
		String addJsLibStr = buildJsCode(jsName, "Nstc.jsLibs+='" + jsName + ",';", true);

		return buildJsCode(jsName, content + addJsLibStr, false);
	}

	/**
	 * For "Nstc.MainView" with isLoad false this yields "Ext.ns('Nstc');", then "if(typeof
	 * Nstc.MainView != 'function'){", the content and "}". A name without a dot gets no namespace
	 * line, and isLoad true flips the test to "==".
	 */
	private String buildJsCode(String jsName, String content, boolean isLoad) {
		StringBuffer jsCode = new StringBuffer();

		int index = jsName.lastIndexOf('.');
		if (index != -1) {
			jsCode.append("\nExt.ns('");
			String namespace = jsName.substring(0, index);
			jsCode.append(namespace);
			jsCode.append("');");
		}

		jsCode.append("\nif(typeof ");
		jsCode.append(jsName);
		if (isLoad)
			jsCode.append(" == 'function'){\n");
		else {
			jsCode.append(" != 'function'){\n");
		}
		jsCode.append(content);
		jsCode.append("\n}");

		return jsCode.toString();
	}

	/**
	 * Blank names throw. A name missing from jsMap triggers a rescan, and an entry whose
	 * dependency list is null has it parsed now. Returns null, with a warning, when no file
	 * matches.
	 */
	public JsClass getJsClass(String jsName) throws IOException {
		if ((jsName == null) || ("".equals(jsName.trim()))) {
			throw new RuntimeException("js类名不能为空");
		}
		jsName = jsName.trim();

		JsClass jsClass = (JsClass) this.jsMap.get(jsName);
		if (jsClass == null) {
			load(jsName);
			jsClass = (JsClass) this.jsMap.get(jsName);
		}

		if (jsClass == null) {
			logger.warn("警告：找不到js文件" + jsName);
			return null;
		}

		if (jsClass.getDependJsList() == null) {
			jsClass.setDependJsList(getDepJsNames(jsClass));
			this.jsMap.put(jsName, jsClass);
		}
		return jsClass;
	}

	/**
	 * Re-reads file metadata through fillJsClass and parses dependencies again at once, so the
	 * entry does not stay with a null list.
	 */
	public void refresh(JsClass jsClass) throws IOException {
		logger.debug(jsClass.getJsName() + ".js文件监测到新版本");

		fillJsClass(jsClass, jsClass.getJsFile());
		jsClass.setDependJsList(getDepJsNames(jsClass));
	}

	/**
	 * 初始化js的依赖关系
	 */
	private void initJsDepend() {
		// Iterates a copy of the keys so that writing entries back does not run over the live key
		// set.
		Collection keys = getLoadedJsNames();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			JsClass jsClass = (JsClass) this.jsMap.get(key);
			if (jsClass.getDependJsList() == null) {
				jsClass.setDependJsList(getDepJsNames(jsClass));
				this.jsMap.put(key, jsClass);
			}
		}
	}

	private List getLoadedJsNames() {
		List list = new ArrayList();
		Collection keys = this.jsMap.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			list.add(key);
		}
		return list;
	}

	/**
	 * 把传入的js对像及它依赖的js保存到一List中，供后面组装使用。
	 * 
	 * @param jsClass
	 *            当前JsClass对像
	 * @param visited
	 *            已经解析过的js, 循环依赖时不再进入
	 * @return 依赖列表
	 */
	private List getDepJsList(JsClass jsClass, List visited) throws IOException {
		// Depth-first: each dependency's own dependencies are added before it, and visited stops
		// cycles. For example, if A needs B and C and both need D, then B yields D, B; when C is
		// reached D is already visited, so the result is D, B, C. A null dependency list yields an
		// empty list without marking the script visited.
		List list = new ArrayList();
		List depJsList = jsClass.getDependJsList();
		if (depJsList == null) {
			return list;
		}
		visited.add(jsClass);
		JsClass j;
		for (Iterator iterator = depJsList.iterator(); iterator.hasNext();) {
			String depJs = (String) iterator.next();
			j = getJsClass(depJs);
			if (j == null || visited.contains(j)) {
				continue;
			}

			if (!list.contains(j)) {
				List deps = getDepJsList(j, visited);
				for (Iterator iterator2 = deps.iterator(); iterator2.hasNext();) {
					JsClass jsCls = (JsClass) iterator2.next();
					if (!list.contains(jsCls))
						list.add(jsCls);
				}
				list.add(j);
			}
		}

		return list;
	}

	/**
	 * 通过@depJs和*来解析获取依赖的JS清单，如有以下js内容
	 * <p>
	 * /**<br>
	 * * @depJs Nstc.MainView<br>
	 * * @depJs Nstc.MainContainer<br>
	 * *@depJs App.MyModule<br>
	 * </p>
	 * 
	 * @param jsClass
	 * @return
	 */
	private List getDepJsNames(JsClass jsClass) {
		// Takes the text between each "@depJs" and the next "*", removes line breaks and trims it,
		// so " @depJs Nstc.MainView\n *" yields "Nstc.MainView". The scan stops when no "*"
		// follows a marker or one follows directly, and empty or repeated names are dropped.
		List list = new ArrayList();
		String jsContent = jsClass.getContent();

		String idxFlag = "@depJs";
		int idx = 0;

		for (String tmp = jsContent; (idx = tmp.indexOf(idxFlag)) > 0; tmp = tmp
				.substring(idx)) {
			// Skips past the marker; the loop update then restarts from the "*" that ended this
			// name.
			tmp = tmp.substring(idx + idxFlag.length());
			idx = tmp.indexOf("*");
			if (idx <= 0) {
				break;
			}
			String jsName = tmp.substring(0, idx)
					.replaceAll("\n|\r", "").trim();
			if ((jsName.length() > 0) && (!list.contains(jsName)))
				list.add(jsName);
		}
		return list;
	}

	/**
	 * Builds a loader over a single fixed directory, loads one script with its dependencies and
	 * prints the elapsed milliseconds and the text.
	 */
	public static void main(String[] args) throws Exception {
		JsLoader jsLoader = new JsLoader(new File[] { new File(
				"D:\\svn\\ProD\\WEBGATE-Web\\trunk\\src\\web\\WEB-INF\\js") });
		try {
			Date date = new Date();
			String content = jsLoader.loadJs("Nstc.MainContainer", null);
			System.out.println("===:" + (new Date().getTime() - date.getTime()));
			System.out.println(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
