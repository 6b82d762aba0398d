/*
 * Serializable bean holding a logged-in user's details: identity, member and branch data,
 * certificate fields, status numbers and roles. Role ids, names and numbers each live in one
 * string whose values are separated by \0. The getRoleIds, getRoleNames and getRoleNos methods
 * split that string, and getRoleId, getRoleName and getRoleNo return its first entry or a default.
 * The field defaults mean a fresh profile yields role id -1, role name 未知 and an empty role
 * number.
 */
package com.fennobex.waf.security;

import java.io.Serializable;

public class Profile implements Serializable {

	/**
	 * Defaults are action 20, firstEnter 0, active 1 and state 1.
	 */
	private Integer action = Integer.valueOf(20);
	private String addInCode;
    private boolean branch = false;
    private String branchNo;
    private String branchName;
    private String certDN;
    private String certId;
    private String certPwd;
    private String memberName ="未知单位";
    private String memberNo="";
    private String memberTreeNo;
    private String note; //用户描述
    private String pswdEncrypt;
    /**
     * The role fields hold one or more values joined by \0; these defaults make getRoleId return
     * -1 and getRoleNo return an empty string on a new profile.
     */
    private String roleIdValue = "-1";
    private String roleNameValue = "未知";
    private String roleNoValue = "";
    /**
     * Kept as text: setUserId(int) converts to a string, and getUserId parses it back to an int.
     */
    private String userId;
    private String userName;
    private String userNo;
    private Integer firstEnter = Integer.valueOf(0);
    private Integer active = Integer.valueOf(1);
    private Integer state = Integer.valueOf(1);
    /**
     * @return 返回 action。
     */
    public Integer getAction() {
        return action;
    }
    /**
     * @param action 要设置的 action。
     */
    public void setAction(Integer action) {
        this.action = action;
    }
    /**
     * @return 返回 state。
     */
    public Integer getState() {
        return state;
    }
    /**
     * @param state 要设置的 state。
     */
    public void setState(Integer state) {
        this.state = state;
    }
    /**
     * @return 返回 active。
     */
    public Integer getActive() {
        return active;
    }
    /**
     * @param active 要设置的 active。
     */
    public void setActive(Integer active) {
        this.active = active;
    }

	public Integer getFirstEnter() {
		return firstEnter;
	}
	public void setFirstEnter(Integer firstEnter) {
		this.firstEnter = firstEnter;
	}

    public String getAddInCode() {
        return addInCode;
    }
    public String getBranchNo() {
        return branchNo;
    }
	public String getCertDN() {
		return certDN;
	}
    public String getMemberName() {
        return memberName;
    }
    public String getMemberNo() {
        return memberNo;
    }
    public String getMemberTreeNo() {
        return memberTreeNo;
    }
    public String getNote() {
        return note;
    }
    public String getPswdEncrypt() {
        return pswdEncrypt;
    }
    public String getUserName() {
        return userName;
    }
    public String getUserNo() {
        return userNo;
    }
	public boolean isBranch() {
		return branch;
	}

	public void setAddInCode(String addInCode) {
        this.addInCode = addInCode;
    }
	public void setBranch(boolean isBranch) {
		this.branch = isBranch;
	}
	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }
    public void setMemberTreeNo(String memberTreeNo) {
        this.memberTreeNo = memberTreeNo;
    }
	public void setNote(String note) {
		this.note = note;
	}
	public void setPswdEncrypt(String pswdEncrypt) {
        this.pswdEncrypt = pswdEncrypt;
    }
    /**
     * Both setRoleId overloads and setRoleIdValue write the same backing string, so the last call
     * wins.
     */
    public void setRoleId(String roleId) {
        this.roleIdValue = roleId;
    }
    public void setRoleId(int roleId) {
        this.roleIdValue = roleId +"";
    }
    public void setRoleName(String roleName) {
        this.roleNameValue = roleName;
    }
    public void setRoleNo(String roleNo) {
        this.roleNoValue = roleNo;
    }
    /**
     * The int becomes its decimal text, e.g. 42 becomes "42".
     */
    public void setUserId(int userId) {
        this.userId = userId + "";
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    /**
     * @return Returns the roleIdValue.
     */
    public String getRoleIdValue() {
        return roleIdValue ;
    }
    /**
     * @param roleIdValue The roleIdValue to set.
     */
    public void setRoleIdValue(String roleIdValue) {
        this.roleIdValue = roleIdValue;
    }
    
    /**
     * @return Returns the roleNameValue.
     */
    public String getRoleNameValue() {
        return roleNameValue;
    }
    /**
     * @param roleNameValue The roleNameValue to set.
     */
    public void setRoleNameValue(String roleNameValue) {
        this.roleNameValue = roleNameValue;
    }

    /**
     * @return Returns the roleNoValue.
     */
    public String getRoleNoValue() {
        return roleNoValue;
    }
    /**
     * @param roleNoValue The roleNoValue to set.
     */
    public void setRoleNoValue(String roleNoValue) {
        this.roleNoValue = roleNoValue;
    }
    /**
     * @param userId The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	
	public String getCertPwd() {
		return certPwd;
	}
	public void setCertPwd(String certPwd) {
		this.certPwd = certPwd;
	}
	
	public String getCertId() {
		return certId;
	}
	public void setCertId(String certId) {
		this.certId = certId;
	}

    public Profile() {
        super();
    }
    public String toString(){
    	// The text leaves out certId, certPwd, pswdEncrypt, note and the Integer status fields.
    	return "{#" + userId + "; userNo=" + userNo + "; userName=" + userName + "; memberNo=" + memberNo
    			+ "; memberName=" + memberName + "; memberTreeNo=" + memberTreeNo + "; branch=" + branch
    			+ "; branchNo=" + branchNo + "; certDN=" + certDN + "; addInCode=" + addInCode
    			+ "; roleId=" + roleIdValue + "; roleNo=" + roleNoValue + "; roleName=" + roleNameValue + "}";
    }
    // 多个角色的值以 \0 分隔
    public Integer[] getRoleIds(){
    	// A null or blank value yields null rather than an empty array.
    	if (roleIdValue == null || roleIdValue.trim().equals("")) return null;
        // String.split drops trailing empty parts but keeps leading and inner ones: "3\0\05" gives
        // "3", "", "5", so the result becomes 3, null, 5.
        String[] ids = roleIdValue.split("\0");
        Integer[] r = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) 
        	if( ids[i]!=null && !ids[i].trim().equals("")) r[i] = Integer.valueOf(ids[i]);
        return r;
    }
    public String[] getRoleNames(){
    	if (roleNameValue == null || roleNameValue.trim().equals("")) return null;
        return roleNameValue.split("\0");
    }
    public String[] getRoleNos(){
        if (roleNoValue == null || roleNoValue.trim().equals("")) return null;
        return roleNoValue.split("\0");
    }

    public int getUserId(){
        // A null or blank id returns 0; otherwise the text must be a decimal int, or
        // NumberFormatException is thrown.
        if ((userId == null) || "".equals(userId.trim())) return 0;
        return Integer.valueOf(userId).intValue();
    }

    /**
     * @return 返回第一个角色的ID
     */
    public int getRoleId(){
        Integer[] r = getRoleIds();
        // Returns -1 when there are no ids or the first slot is null, e.g. for "\05" the first
        // split part is empty.
        if (r != null && r.length > 0 && r[0] != null) return r[0].intValue();
        return -1;
    }
    public String getRoleName(){
        // Each getRoleNames call splits the string again; a blank roleNameValue falls back to 未知,
        // the same as the field default.
        if (getRoleNames() != null && getRoleNames().length > 0 ) return getRoleNames()[0];
        return "未知";            
    }
    public String getRoleNo(){
        // Falls back to an empty string, matching the roleNoValue default.
        if (getRoleNos() != null && getRoleNos().length > 0 ) return getRoleNos()[0];
        return "";
    }
}
