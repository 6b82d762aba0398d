/*
 * Serializable holder of a navigation bar's settings: URL, caption, file name, toolbar items,
 * function number, main container border, and an array of NavigatorItem whose first element serves
 * as the root. independentApp starts as true unless it is set otherwise.
 */
package com.fennobex.framework.web.model;

import java.io.Serializable;

/**
 * 描述：业务伙伴对应的导航条.
 */
public class Navigator implements Serializable {

	private static final long serialVersionUID = -3335818342131727614L;

	private String url;

	private String mainCntrBorder;

	private String caption;

	private String fileName;

	private String tbarItems;

	/**
	 * Only the first element is reached through getRootItem; getItems returns this array field
	 * itself.
	 */
	private NavigatorItem[] items;

	private String functionNo;

	private Boolean independentApp = new Boolean(true);

	public String getFunctionNo() {
		return functionNo;
	}

	public void setFunctionNo(String functionNo) {
		this.functionNo = functionNo;
	}

	public String getMainCntrBorder() {
		return mainCntrBorder;
	}

	public void setMainCntrBorder(String mainCntrBorder) {
		this.mainCntrBorder = mainCntrBorder;
	}

	public Boolean getIndependentApp() {
		return independentApp;
	}

	public void setIndependentApp(Boolean independentApp) {
		this.independentApp = independentApp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public NavigatorItem[] getItems() {
		return items;
	}

	/**
	 * Returns the first item, or null when the array is unset or empty; the other items are not
	 * consulted.
	 */
	public NavigatorItem getRootItem() {
		if (this.items != null && this.items.length > 0) {
			return this.items[0];
		}
		return null;
	}

	public void setItems(NavigatorItem[] items) {
		this.items = items;
	}

	public String getTbarItems() {
		return tbarItems;
	}

	public void setTbarItems(String tbarItems) {
		this.tbarItems = tbarItems;
	}
}
