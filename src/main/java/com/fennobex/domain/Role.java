/*
 * Holds a role's numeric id, number and name, all fixed in the constructor and only read
 * afterwards.
 */
package com.fennobex.domain;

import java.io.Serializable;

/**
 * 用户角色
 */
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;
	private int roleId;
	private String roleNo;
	private String roleName;

	public Role(int roleId, String roleNo, String roleName) {
		this.roleId = roleId;
		this.roleNo = roleNo;
		this.roleName = roleName;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getRoleNo() {
		return roleNo;
	}

	public String getRoleName() {
		return roleName;
	}
}
