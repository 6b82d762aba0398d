/*
 * Bundles one operating user's id, number and name with the Group and Role the user acts under;
 * the constructor sets every field, and no setters exist, so the user is read-only after
 * construction while the group and role objects are held by reference.
 */
package com.fennobex.domain;

import java.io.Serializable;

/**
 * 业务操作用户
 */
public class OpUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private String userNo;
	private String userName;
	private Group group;
	private Role role;

	public OpUser(int userId, String userNo, String userName, Group group, Role role) {
		this.userId = userId;
		this.userNo = userNo;
		this.userName = userName;
		this.group = group;
		this.role = role;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getUserName() {
		return userName;
	}

	public Group getGroup() {
		return group;
	}

	public Role getRole() {
		return role;
	}
}
