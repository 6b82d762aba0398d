package com.fennobex.framework.web;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * JS依赖列表
 *
 */
public class JsClass {
    /**
     * jsLoader
     */
    private JsLoader jsLoader;
	/**
	 * js名称，文件名称加路径
	 */
	private String jsName;
	
	/**
	 * 内容
	 */
	private String content;
	
	/**
	 * 全路径JS文件名
	 */
	private File jsFile;
	
	/**
	 * 最后一次修改时间
	 */
	private long lastModifiedTime;
	
	/**
	 * 依赖列表(该js依赖的其他js)
	 */
	private List dependJsList = null;

    public JsClass(JsLoader jsLoader){
        this.jsLoader = jsLoader;
    }

	/**
	 * @return the jsName
	 */
	public String getJsName() {
		return jsName;
	}

	/**
	 * @param jsName the jsName to set
	 */
	public void setJsName(String jsName) {
		this.jsName = jsName;
	}

	/**
	 * Reads jsFile through the loader on every call. On IOException it returns a message naming
	 * the file instead of throwing.
	 */
	public String getContent(){
	    try {
            return jsLoader.readJsFile(jsFile);
        } catch (IOException e) {
            e.printStackTrace();
            return "无法读取" + jsFile;
        }
	}
	
    /**
     * @param content the content to set
     */
    public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the jsFile
	 */
	public File getJsFile() {
		return jsFile;
	}

	/**
	 * @param jsFile the jsFile to set
	 */
	public void setJsFile(File jsFile) {
		this.jsFile = jsFile;
	}

	/**
	 * @return the lastModifiedTime
	 */
	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	/**
	 * @param lastModifiedTime the lastModifiedTime to set
	 */
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	
	/**
	 * True only when the file on disk is newer than the recorded time. jsFile must be set first. A
	 * missing file reports 0 and so never counts as modified.
	 */
	public boolean isModified(){
	    return getJsFile().lastModified() > getLastModifiedTime();
	}

	/**
	 * @return the dependJsList
	 */
	public List getDependJsList() {
		return dependJsList;
	}

	/**
	 * @param dependJsList the dependJsList to set
	 */
	public void setDependJsList(List dependJsList) {
		this.dependJsList = dependJsList;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hash and equality use only jsName. Two instances with the same name but different files
		// are interchangeable as keys.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((jsName == null) ? 0 : jsName.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means a subclass instance never equals a JsClass.
		if (getClass() != obj.getClass())
			return false;
		JsClass other = (JsClass) obj;
		if (jsName == null) {
			if (other.jsName != null)
				return false;
		} else if (!jsName.equals(other.jsName))
			return false;
		return true;
	}
}
