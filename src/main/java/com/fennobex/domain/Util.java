/*
 * Converts a security Profile into an OpUser, copying the user, member and role identifiers and
 * attaching a group type. The one-argument form derives the type from profile.isBranch, while
 * toMemberUser and toBranchUser fix it at 0 or 1. Every form returns null for a null profile.
 */
package com.fennobex.domain;

import com.fennobex.waf.security.Profile;

public class Util {
	  public static OpUser toOpUser(Profile profile,int groupType){
	  	if(profile == null){
	  		return null;
	  	}
	    OpUser user = new OpUser(
	                      profile.getUserId(),
	                      profile.getUserNo(),
	                      profile.getUserName(),
	                      new Group(profile.getMemberNo(), profile.getMemberName(),groupType),
	                      new Role(profile.getRoleId(), profile.getRoleNo(), profile.getRoleName()));
	    user.getGroup().setTreeNo(profile.getMemberTreeNo());
	    return user;
	  }
	  
	  // 1 表示分支机构，0 表示成员单位
	  public static OpUser toOpUser(Profile profile){
		    if (profile == null) return null;
		    int groupType = profile.isBranch()? 1:0;
		    return toOpUser(profile,groupType);
		  }
	  public static OpUser toMemberUser(Profile profile){
		  return toOpUser(profile,0);
	  }
	  public static OpUser toBranchUser(Profile profile){
		  return  toOpUser(profile,1);
	  }


  }
