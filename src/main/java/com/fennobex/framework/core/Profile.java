/*
 * Serializable snapshot of a logged-in operator: branch, member (customer), role and user details,
 * plus login IP, login time and the enable and first-entry flags. populate builds one from a
 * loosely keyed map, accepting alternate key names and value types. describe emits a map holding
 * both the primary keys and the member and role alias keys. Role ids, names and numbers are each
 * kept as one string joined by the NUL character and exposed as arrays through getRoleId,
 * getRoleName and getRoleNo.
 */
package com.fennobex.framework.core;

import com.fennobex.waf.model.ObjectTransfUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Profile implements Serializable {

	private static final long serialVersionUID = -8879560554302005286L;

	// 营业部
	private String branchNo;
	/**
	 * populate overwrites these defaults with whatever the map holds, null included, so they
	 * remain only on profiles not built by populate.
	 */
	private String branchName = "未知";
	private String certDN;
	private String authMode;

	// 会员
	private String custName = "未知";
	private String custShortName = "未知";
	private String custNo;
	private String custTreeNo;
	private Integer custId;
	private String pswdEncrypt;
	// 用户角色
	private String roleIdValue;
	private String roleNameValue;
	private String roleNoValue;

	// 操作员信息
	private Integer userId;
	private String userName;
	private String userNo;

	private String curIpAddress;
	private String lastIpAddress;
	private Date lastLoginTime;
	private boolean firstEnter;

	private boolean isEnable;

	/**
	 * 用户类型
	 */
	private String userType;

	public Profile() {
	}

	/**
	 * Casts each entry to its field type, so an entry of another type throws ClassCastException; a
	 * key missing from the map sets the field to null.
	 */
	public static Profile populate(Map map) {
		Profile profile = new Profile();
		profile.setBranchNo((String) map.get("branchNo"));
		profile.setBranchName((String) map.get("branchName"));
		profile.setCertDN((String) map.get("certDN"));
		profile.setAuthMode((String) map.get("authMode"));

		profile.setCustName((String) map.get("custName"));
		profile.setCustShortName((String) map.get("custShortName"));
		profile.setCustNo((String) map.get("custNo"));
		profile.setCustTreeNo((String) map.get("custTreeNo"));
		profile.setCustId((Integer) map.get("custId"));
		profile.setPswdEncrypt((String) map.get("pswdEncrypt"));

		profile.setUserName((String) map.get("userName"));
		profile.setUserNo((String) map.get("userNo"));
		profile.setCurIpAddress((String) map.get("curIpAddress"));
		profile.setLastIpAddress((String) map.get("lastIpAddress"));
		profile.setLastLoginTime((Date) map.get("lastLoginTime"));
		profile.setUserType((String) map.get("userType"));

		Object userId = map.get("userId");
		if (userId != null) {
			// userId may arrive as any type whose string form is an integer, for example the Long
			// 42 or the String 42; any other value throws NumberFormatException.
			profile.setUserId(Integer.valueOf(String.valueOf(userId)));
		}
		// The cust keys take precedence; a member key is read only when the matching cust key gave
		// null.
		if (profile.getCustName() == null)
			profile.setCustName((String) map.get("memberName"));
		if (profile.getCustNo() == null)
			profile.setCustNo((String) map.get("memberNo"));
		if (profile.getCustTreeNo() == null) {
			profile.setCustTreeNo((String) map.get("memberTreeNo"));
		}
		// If roleNoValue is present, the joined-string keys are used; otherwise roleId, roleName
		// and roleNo are read and converted with toString.
		if (map.get("roleNoValue") != null) {
			profile.setRoleIdValue(valueOf(map.get("roleIdValue")));
			profile.setRoleNameValue(valueOf(map.get("roleNameValue")));
			profile.setRoleNoValue(valueOf(map.get("roleNoValue")));
		} else {
			profile.setRoleIdValue(valueOf(map.get("roleId")));
			profile.setRoleNameValue(valueOf(map.get("roleName")));
			profile.setRoleNoValue(valueOf(map.get("roleNo")));
		}
		// An explicit Boolean isEnable wins; otherwise the profile is enabled only when active
		// equals 1 ignoring case, and a missing active leaves it disabled.
		Boolean isEnable = (Boolean) map.get("isEnable");
		if (isEnable != null) {
			profile.setEnable(isEnable.booleanValue());
		} else {
			profile.setEnable("1".equalsIgnoreCase(((String) map.get("active"))));
		}
		// firstEnter accepts an Integer, a Boolean, or anything whose string form parses as an
		// integer; any nonzero number means true, and an absent key leaves the field false.
		Object oFirst = map.get("firstEnter");
		if (oFirst != null) {
			if (oFirst instanceof Integer)
				profile.setFirstEnter(((Integer) oFirst).intValue() != 0);
			else if (oFirst instanceof Boolean)
				profile.setFirstEnter(((Boolean) oFirst).booleanValue());
			else
				profile.setFirstEnter(Integer.valueOf((oFirst.toString()))
						.intValue() != 0);
		}
		return profile;
	}

	private static String valueOf(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Builds a new HashMap with the primary keys and the alias keys (memberName, memberNo,
	 * memberTreeNo and the split role arrays), boxing the two boolean flags.
	 */
	public Map describe() {
		Map map = new HashMap();
		map.put("branchNo", getBranchNo());
		map.put("branchName", getBranchName());
		map.put("certDN", getCertDN());
		map.put("authMode", getAuthMode());

		map.put("custName", getCustName());
		map.put("custShortName", getCustShortName());
		map.put("custNo", getCustNo());
		map.put("custTreeNo", getCustTreeNo());
		map.put("custId", getCustId());
		map.put("pswdEncrypt", getPswdEncrypt());

		map.put("roleId", getRoleId());
		map.put("roleName", getRoleName());
		map.put("roleNo", getRoleNo());
		map.put("roleIdValue", getRoleIdValue());
		map.put("roleNameValue", getRoleNameValue());
		map.put("roleNoValue", getRoleNoValue());

		map.put("userId", getUserId());
		map.put("userName", getUserName());
		map.put("userNo", getUserNo());

		map.put("memberName", getMemberName());
		map.put("memberNo", getMemberNo());
		map.put("memberTreeNo", getMemberTreeNo());

		map.put("curIpAddress", getCurIpAddress());
		map.put("lastIpAddress", getLastIpAddress());
		map.put("lastLoginTime", getLastLoginTime());
		map.put("firstEnter", isFirstEnter());
		map.put("isEnable", isEnable());
		map.put("userType", getUserType());
		return map;
	}

	public String getMemberName() {
		return getCustName();
	}

	public String getMemberNo() {
		return getCustNo();
	}

	public String getMemberTreeNo() {
		return getCustTreeNo();
	}

	public String getBranchNo() {
		return branchNo;
	}

	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCertDN() {
		return certDN;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	public String getCustTreeNo() {
		return custTreeNo;
	}

	public void setCustTreeNo(String custTreeNo) {
		this.custTreeNo = custTreeNo;
	}

	public Integer getCustId() {
		return custId;
	}

	public void setCustId(Integer custId) {
		this.custId = custId;
	}

	public String getPswdEncrypt() {
		return pswdEncrypt;
	}

	public void setPswdEncrypt(String pswdEncrypt) {
		this.pswdEncrypt = pswdEncrypt;
	}

	/**
	 * Splits on NUL and parses each part, so the string 3, NUL, 7 gives [3, 7]; null or empty
	 * yields null, and a non-numeric part throws NumberFormatException.
	 */
	public Integer[] getRoleId() {
		if (this.roleIdValue == null || "".equals(roleIdValue))
			return null;
		String strRoleIdArr[] = roleIdValue.split("\0");
		Integer roleId[] = new Integer[strRoleIdArr.length];
		for (int i = 0; i < strRoleIdArr.length; i++) {
			roleId[i] = Integer.valueOf(strRoleIdArr[i]);
		}
		return roleId;
	}

	public void setRoleId(Integer roleIds[]) {
		this.roleIdValue = array2String(roleIds);
	}

	/**
	 * Unlike getRoleId, an empty value is not treated as absent here: it splits into a one-element
	 * array holding an empty string.
	 */
	public String[] getRoleName() {
		if (this.roleNameValue == null)
			return null;
		return roleNameValue.split("\0");
	}

	public void setRoleName(String[] roleNames) {
		this.roleNameValue = array2String(roleNames);
	}

	public String[] getRoleNo() {
		if (this.roleNoValue == null)
			return null;
		return this.roleNoValue.split("\0");
	}

	public void setRoleNo(String[] roleNos) {
		this.roleNoValue = array2String(roleNos);
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public final String getCustShortName() {
		return custShortName;
	}

	public final void setCustShortName(String custShortName) {
		this.custShortName = custShortName;
	}

	public String getCurIpAddress() {
		return curIpAddress;
	}

	public void setCurIpAddress(String curIpAddress) {
		this.curIpAddress = curIpAddress;
	}

	public String getLastIpAddress() {
		return lastIpAddress;
	}

	public void setLastIpAddress(String lastIpAddress) {
		this.lastIpAddress = lastIpAddress;
	}

	public boolean isFirstEnter() {
		return firstEnter;
	}

	public void setFirstEnter(boolean firstEnter) {
		this.firstEnter = firstEnter;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getAuthMode() {
		return authMode;
	}

	public void setAuthMode(String authMode) {
		this.authMode = authMode;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * Puts NUL between elements and none after the last, and null elements become the text null.
	 * An empty array gives the empty string. The array {a, empty} gives a followed by NUL, which
	 * String.split turns back into just [a], because trailing empty parts are dropped.
	 */
	private String array2String(Object str[]) {
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < str.length; i++) {
			if (i != str.length - 1) {
				sb.append(str[i]).append("\0");
			} else {
				sb.append(str[i]);
			}
		}
		return sb.toString();
	}

	public String getRoleIdValue() {
		return roleIdValue;
	}

	public void setRoleIdValue(String roleIdValue) {
		this.roleIdValue = roleIdValue;
	}

	public String getRoleNameValue() {
		return roleNameValue;
	}

	public void setRoleNameValue(String roleNameValue) {
		this.roleNameValue = roleNameValue;
	}

	public String getRoleNoValue() {
		return roleNoValue;
	}

	public void setRoleNoValue(String roleNoValue) {
		this.roleNoValue = roleNoValue;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * ObjectTransfUtils receives the full describe map, alias and array entries included.
	 */
	public com.fennobex.waf.security.Profile toWafProfile() {
		return ObjectTransfUtils.toProfile(this.describe());
	}
}
