/*
 * Serializable bean for one navigation menu entry, holding its link, label, tree position and
 * display flags. It stores only what the setters or the four-argument constructor give it.
 */
package com.fennobex.waf.model;

import java.io.Serializable;

/**
 * 导航菜单的一项
 */
public class NavigatorItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String text;
	private boolean leaf;
	/**
	 * 层次, 根为1
	 */
	private int level;
	private String levelCode;
	private String id;
	/**
	 * 由各级标题以/连接的路径
	 */
	private String path;
	private String description;
	private boolean inNewWindow;
	/**
	 * Starts true, so an item counts as allowed until setAllowed(false) is called.
	 */
	private boolean allowed = true;

	/**
	 * Leaves every field at its Java default except allowed, which is true.
	 */
	public NavigatorItem() {
	}

	/**
	 * levelCode, id, path, description and inNewWindow stay unset here and must be filled through
	 * their setters.
	 */
	public NavigatorItem(String url, String text, boolean leaf, int level) {
		this.url = url;
		this.text = text;
		this.leaf = leaf;
		this.level = level;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getLevelCode() {
		return levelCode;
	}
	public void setLevelCode(String levelCode) {
		this.levelCode = levelCode;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isInNewWindow() {
		return inNewWindow;
	}
	public void setInNewWindow(boolean inNewWindow) {
		this.inNewWindow = inNewWindow;
	}
	public boolean isAllowed() {
		return allowed;
	}
	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}
}
