/*
 * Node of a menu tree that is built by attaching children one at a time; the tree-number
 * constructor also uses that number as the id. The children list stays null until the first
 * addChild, leaf starts as true and isRoot as FALSE. addChild does not clear leaf, so the caller
 * sets it.
 */
package com.fennobex.framework.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树节点, 用于ExtJS菜单树
 */
public class TreeNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private boolean leaf = true;
	private String url;
	private String functionNo;
	/**
	 * Null until the first addChild, so a node with no children returns null, not an empty list.
	 */
	private List children;
	/**
	 * 树编号, 父节点的编号是子节点编号的前缀
	 */
	private String treeNo;
	/**
	 * Boxed Boolean that starts as FALSE; setIsRoot can also set it to null.
	 */
	private Boolean isRoot = Boolean.FALSE;

	public TreeNode() {
	}

	public TreeNode(String treeNo) {
		this.treeNo = treeNo;
		this.id = treeNo;
	}

	public void addChild(TreeNode child) {
		// The list is created on the first child only.
		if (children == null) children = new ArrayList();
		children.add(child);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFunctionNo() {
		return functionNo;
	}
	public void setFunctionNo(String functionNo) {
		this.functionNo = functionNo;
	}
	public List getChildren() {
		return children;
	}
	public void setChildren(List children) {
		this.children = children;
	}
	public String getTreeNo() {
		return treeNo;
	}
	public Boolean getIsRoot() {
		return isRoot;
	}
	public void setIsRoot(Boolean isRoot) {
		this.isRoot = isRoot;
	}
}
