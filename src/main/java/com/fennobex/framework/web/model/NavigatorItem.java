/*
 * A node of the navigation tree, linked to a parent and to a lazily created child list, which
 * toTreeNode converts into a TreeNode tree for display. The conversion filters by a list of
 * authorized pages, limits recursion depth, and drops branches that end up empty.
 */
package com.fennobex.framework.web.model;

import com.fennobex.framework.model.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigatorItem implements Serializable {
	
	private static final long serialVersionUID = -4648726202136013398L;

	private String id;

	private String contextPath;

	private String url;

	private String caption;

	private String fullName;

	private String treeNo;

	private boolean expanded;

	private NavigatorItem parent;

	private List children;

	private boolean isLeaf;

	private String functionNo;

	public String getFunctionNo() {
		return functionNo;
	}

	public void setFunctionNo(String functionNo) {
		this.functionNo = functionNo;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public NavigatorItem getParent() {
		return parent;
	}

	public void setParent(NavigatorItem parent) {
		this.parent = parent;
	}

	/**
	 * The list is created on the first add under a lock on NavigatorItem.class, which all
	 * instances share; the child's parent is not set here.
	 */
	public void addChild(NavigatorItem item) {
		if (children == null) {
			synchronized (NavigatorItem.class) {
				if (children == null) {
					children = new ArrayList();
				}
			}
		}
		children.add(item);
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getTreeNo() {
		return treeNo;

	}

	public void setTreeNo(String treeNo) {
		this.treeNo = treeNo;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public TreeNode toTreeNode(List authorizePages) {
		// Children down to depth 10 below this item are built; non-leaf items at depth 10 are
		// never expanded and are therefore dropped.
		return toTreeNode(authorizePages, 10);
	}

	public TreeNode toTreeNode(List authorizePages, int level) {
		TreeNode treeNode = new TreeNode();
		treeNode.setId(this.treeNo);
		treeNode.setLeaf(this.isLeaf);
		treeNode.setText(this.caption);
		treeNode.setUrl(this.url);
		treeNode.setFunctionNo(functionNo);

		// With a null list no filtering happens; otherwise a leaf with a URL is kept only if its
		// trimmed URL is in the list, and a leaf without a URL always passes.
		if (authorizePages != null) {
			if (this.isLeaf && this.url != null) {
				// 未授权的叶子菜单不显示
				if (!authorizePages.contains(this.url.trim())) {
					return null;
				}
			}
		}
		// Tests the current level and then decrements it for the children: with level 1, the
		// children are built with level 0, so they get no children of their own.
		if (level-- > 0) {
			if ((!this.isLeaf) && this.children != null && this.children.size() != 0) {
				List childrenTreeNode = new ArrayList();
				for (Iterator iterator = this.children.iterator(); iterator
						.hasNext();) {
					NavigatorItem child = (NavigatorItem) iterator.next();
					TreeNode childNode = child.toTreeNode(authorizePages,
							level);
					if (childNode != null)
						childrenTreeNode.add(childNode);
				}
				treeNode.setChildren(childrenTreeNode);
			}
		}

		// A non-leaf item with no surviving children returns null, so its parent omits it; this
		// removes folders whose pages are all unauthorized, and the pruning cascades upward.
		if ((!this.isLeaf)
				&& (treeNode.getChildren() == null || (treeNode.getChildren()
						.isEmpty())))
			return null;

		return treeNode;
	}


}
