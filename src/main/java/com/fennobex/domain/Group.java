/*
 * Describes the unit a user belongs to; number, name and type are fixed in the constructor, and
 * the tree number is the only field that can change later.
 */
package com.fennobex.domain;

import java.io.Serializable;

/**
 * 用户所属单位
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private String memberNo;
	private String memberName;
	/**
	 * 1 表示分支机构，0 表示成员单位
	 */
	private int groupType;
	/**
	 * The constructor does not set it, so it stays null until setTreeNo is called.
	 */
	private String treeNo;

	public Group(String memberNo, String memberName, int groupType) {
		this.memberNo = memberNo;
		this.memberName = memberName;
		this.groupType = groupType;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getMemberName() {
		return memberName;
	}

	public int getGroupType() {
		return groupType;
	}

	public String getTreeNo() {
		return treeNo;
	}

	public void setTreeNo(String treeNo) {
		this.treeNo = treeNo;
	}
}
