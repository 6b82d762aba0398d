/*
 * Entry in a print queue: a report file name with its parameter map and row list. The key and
 * creation time are fixed when the object is built, and the last print time is set later by the
 * caller.
 */
package com.fennobex.framework.web.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 打印队列中的一张报表: 报表文件及其数据
 */
public class Report implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Creation time in milliseconds written as decimal text; there is no setter.
	 */
	private String key = String.valueOf(System.currentTimeMillis());
	private String reportFile;
	private Map map;
	private List list;
	private Date createTime = new Date();
	/**
	 * Null until the first setLastPrintTime.
	 */
	private Date lastPrintTime;

	public String getKey() {
		return key;
	}
	public String getReportFile() {
		return reportFile;
	}
	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}
	public Map getMap() {
		return map;
	}
	public void setMap(Map map) {
		this.map = map;
	}
	public List getList() {
		return list;
	}
	public void setList(List list) {
		this.list = list;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Date getLastPrintTime() {
		return lastPrintTime;
	}
	public void setLastPrintTime(Date lastPrintTime) {
		this.lastPrintTime = lastPrintTime;
	}
}
