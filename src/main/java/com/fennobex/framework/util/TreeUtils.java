/*
 * Turns a flat list of TreeNode objects into a tree by their treeNo codes: the list is sorted so
 * each descendant directly follows its ancestor, then consumed from the front by a recursive walk
 * that hangs each node under the deepest node on the current branch whose code prefixes its own,
 * below a virtual root.
 */
package com.fennobex.framework.util;

import com.fennobex.framework.model.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 操作树结构工具类
 * 
 */
public class TreeUtils {

	
	/**
	 * 把传入的TreeNode对象列表，根据TreeNode对象的treeNo属性，进行排序。<br/>
	 * 此处主要用于在内存中列表结果按treeNo排序。
	 * @param list 要排序的TreeNode列表
	 */
	public static void sortByTreeNo(List list) {
		Collections.sort(list, new Comparator() {
			public int compare(Object tn1, Object tn2) {
				TreeNode treeNode1 = (TreeNode) tn1, treeNode2 = (TreeNode) tn2;
				String treeNo1 = treeNode1.getTreeNo(), treeNo2 = treeNode2.getTreeNo();
				// Null codes sort first, the rest by String.compareTo, so "01", "0101", "0102",
				// "02" keep each prefix before its extensions.
				if (treeNo1 == null && treeNo2 == null)
					return 0;
				else if (treeNo1 == null)
					return -1;
				else if (treeNo2 == null)
					return 1;
				return treeNo1.compareTo(treeNo2);
			}
		});
	}
	
	/**
	 * 根据已生成好树结构(treeNo)的列表，输出不包含根节点的纯树结构
	 * @param list 列表
	 * @return 根节点的子节点列表
	 */
	public static List buildPureTreeByTreeNo(List list){
		TreeNode root = buildTreeByTreeNo(list);
		return root.getChildren();
	}
	
	/**
	 * 构建树结构(treeNo)，只需要输入无根节点的列表。
	 * 本方法会对列表中的树进行排序(treeNo)。
	 * 
	 * @param list
	 * @return 虚根节点
	 */
	public static TreeNode buildTreeByTreeNo(List list){
		TreeNode root = new TreeNode();
		root.setIsRoot(Boolean.TRUE);

		// Sorting and the recursive walk both work on the caller's list, which is reordered and
		// left empty.
		sortByTreeNo(list);
		buildTreeByTreeNo(root, list);
		return root;
	}

	/**
	 * 递归(短路)构建树结构(treeNo)，|注意！！！必须先对传入的列表进行排序(treeNo)|
	 * 
	 * @param list
	 * @param treeNode 一个父节点，如果没有此节点则设置为一个虚节点
	 */
	private static void buildTreeByTreeNo(TreeNode treeNode, List list) {
		while (!list.isEmpty()) {
			TreeNode nextTreeNode = (TreeNode) list.get(0);
			// A null parent code counts as empty, and an empty prefix matches any non-empty code,
			// so a node with code "" adopts every following non-empty node: in main it collects 01
			// and 02, and the root ends with two children.
			String treeNo = treeNode.getTreeNo() == null ? "" : treeNode.getTreeNo();
			/*当前节点是根节点时，下一个节点直接作为其子节点*/
			if (treeNode.getIsRoot()) {
				treeNode.setLeaf(false);
				treeNode.addChild(nextTreeNode);
				list.remove(0);
				buildTreeByTreeNo(nextTreeNode, list);
			} else if ("".equals(nextTreeNode.getTreeNo()) || nextTreeNode.getTreeNo() == null
					|| !nextTreeNode.getTreeNo().startsWith(treeNo)){/* 如果下一个节点的TreeNo为空,或者节点的TreeNo不是当前节点TreeNo的子节点,则退出递归 */
				// Stopping returns to the caller's level, whose own prefix test decides where the
				// node goes; the root never stops, so it takes whatever no deeper node accepts.
				break;
			} else {/*如果不为空，并且节点的TreeNo是当前节点TreeNo的子节点，则加入到父节点的children中，并把已加入的节点从列表中删除*/
				treeNode.setLeaf(false);
				treeNode.addChild(nextTreeNode);
				list.remove(0);
				buildTreeByTreeNo(nextTreeNode, list);
			}
		}
	}
	
	/*测试main*/
	public static void main(String[] args) {
		List list = new ArrayList();
		list.add(new TreeNode("01"));
		list.add(new TreeNode("0101"));
		list.add(new TreeNode(""));
		list.add(new TreeNode(null));
		list.add(new TreeNode("02"));
		list.add(new TreeNode("0201"));
		list.add(new TreeNode("020101"));
		list.add(new TreeNode("010101"));
		list.add(new TreeNode("010102"));
		list.add(new TreeNode("0102"));

		TreeNode testNode = buildTreeByTreeNo(list);
		System.out.println(testNode.getChildren().size());
	}
}
