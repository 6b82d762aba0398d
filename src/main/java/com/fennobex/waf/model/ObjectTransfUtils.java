/*
 * Converts Profile, AppSettings, Navigator and NavigatorItem objects to HashMaps keyed by field
 * name, and builds them back from such maps. Navigator conversion nests each item as its own map
 * in a list. The reverse methods read the same keys, leave defaults alone for missing Boolean
 * entries, and also accept other keys for some Profile fields (cust*, *Value, isEnable) and
 * several types for firstEnter. Collections such as attributes, commands, filterClassNames and
 * urlMap go in as the same objects, not copies.
 */
package com.fennobex.waf.model;

import com.fennobex.waf.security.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectTransfUtils {
	
	/**
	 * 将 Profile 对象转为 Map  
	 * @param p 转换的Profile
	 * @return  构造的Map对象 
	 */
	public static Map toMap(Profile p){
		
		Map m = new HashMap();
		
		m.put("action",p.getAction());
		m.put("active",p.getActive());
		m.put("addInCode",p.getAddInCode());
		// Boxed as Boolean because toProfile reads "branch" back with a Boolean cast.
		m.put("branch",new Boolean(p.isBranch()));
		m.put("branchNo",p.getBranchNo());
		m.put("branchName",p.getBranchName());
		m.put("certDN",p.getCertDN());
		m.put("certId",p.getCertId());
		m.put("firstEnter",p.getFirstEnter());
		m.put("memberName",p.getMemberName());
		m.put("memberNo",p.getMemberNo());
		m.put("memberTreeNo",p.getMemberTreeNo());
		// custName、custNo、custTreeNo 为兼容字段，与 member* 取值相同
		m.put("custName",p.getMemberName());
		m.put("custNo",p.getMemberNo());
		m.put("custTreeNo",p.getMemberTreeNo());
		
		m.put("note",p.getNote());
		m.put("pswdEncrypt",p.getPswdEncrypt());
		
		// roleId and userId are stored as strings; toProfile turns "42" back into 42 for userId,
		// while roleId is read back only as a string into roleIdValue.
		m.put("roleId", p.getRoleId()+"");
		m.put("roleName",p.getRoleName());
		m.put("roleNo",p.getRoleNo());
		
		m.put("state",p.getState());
		m.put("userId",p.getUserId()+"");
		m.put("userName",p.getUserName());
		m.put("userNo",p.getUserNo());
		
		// When roleNoValue is non-null, toProfile takes the role from these three keys instead of
		// roleId, roleNo and roleName.
		m.put("roleIdValue", p.getRoleIdValue());
		m.put("roleNoValue",p.getRoleNoValue());
		m.put("roleNameValue",p.getRoleNameValue());
		
		m.put("certPwd",p.getCertPwd());
		return m;
	}
	
	/**
	 *  将 AppSettings 对象转成 Map
	 * @param app 转换的AppSettings对象
	 * @return    构造的Map对象
	 */
	public static Map toMap(AppSettings app){
		
		Map m = new HashMap();
		m.put("attributes",app.getAttributes());
		m.put("commands",app.getCommands());
		m.put("commandEnabled",new Boolean(app.isCommandEnabled()));
		m.put("corporation",app.getCorporation());
		// The settings' own array goes into the map, so changes to it show up in both.
		m.put("filterClassNames",app.getFilterClassNames());
		m.put("name",app.getName());
		m.put("no",app.getNo());
	
		return m;
	}
	
	/** 
	 * 将 Navigator 对象转为 Map
	 * @param navigator 转换的Navigator 对象 
	 * @return          构造的Map对象 
	 */
	public static Map toMap(Navigator navigator){
		
		Map m = new HashMap();
		
		m.put("caption",navigator.getCaption());
		m.put("descript",navigator.getDescript());
		m.put("fileName",navigator.getFileName());
		m.put("id",navigator.getId());
		// The url map goes in by reference while the items are converted, so toNavigator gets the
		// same map object back.
		m.put("urlMap",navigator.getUrlMap());
		List list = new ArrayList();
		// A null items array yields an empty list, not a missing key.
		for(int i=0; navigator.getItems()!=null && i<navigator.getItems().length; i++ ){
			Map p = ObjectTransfUtils.toMap(navigator.getItems()[i]);
			list.add(p);
			
		}
		m.put("items",list);
		return m;
		
	}
	
	/**
	 * 将 NavigtorItem 对象转为 Map 
	 * @param item NavigtorItem对象
	 * @return     构造的Map对象
	 */
	public static Map toMap(NavigatorItem item){
		
		Map m = new HashMap();
		
		m.put("allowed",new Boolean(item.isAllowed()));
		m.put("description",item.getDescription());
		m.put("inNewWindow",new Boolean(item.isInNewWindow()));
		m.put("leaf",new Boolean(item.isLeaf()));
		m.put("levelCode",item.getLevelCode());
		// Stored as a string because toNavigatorItem reads it with Integer.parseInt; a missing
		// level there throws NumberFormatException.
		m.put("level",item.getLevel()+"");
		m.put("id",item.getId());
		m.put("path",item.getPath());
		m.put("text",item.getText());
		m.put("url",item.getUrl());
		return m;
	}
	
	public static AppSettings toAppSettings(Map map){
		AppSettings a = new AppSettings();
		// Each key is read whether present or not, so a missing entry replaces the AppSettings
		// default with null.
		a.setAttributes((HashMap)map.get("attributes"));
		a.setCommands((HashMap)map.get("commands"));
		a.setCorporation((String)map.get("corporation"));
		a.setFilterClassNames((String[])map.get("filterClassNames"));
		a.setName((String)map.get("name"));
		a.setNo((String)map.get("no"));
		
		// A missing commandEnabled leaves the default of true.
		Boolean commandEnabled = (Boolean)map.get("commandEnabled");
		if(commandEnabled!=null){
			a.setCommandEnabled(commandEnabled.booleanValue());
		}
		return a;
	}
	
	public static Navigator toNavigator(Map m){
		Navigator n = new Navigator((String)m.get("id"));
		n.setCaption((String)m.get("caption"));
		n.setDescript((String)m.get("descript"));
		n.setFileName((String)m.get("fileName"));
		// setItems below clears this map and refills it from the items, emptying the caller's map
		// object as well.
		n.setUrlMap((HashMap)m.get("urlMap"));
		List list = (List)m.get("items");
		List items = new ArrayList();
		for(int i=0;list!=null&&i<list.size();i++){
			NavigatorItem item = toNavigatorItem((Map)list.get(i));
			items.add(item);
		}
		// A missing item list becomes an empty array, which clears the url map.
		n.setItems((NavigatorItem[])items.toArray(new NavigatorItem[0]));
		return n;
	}
	
	public static NavigatorItem toNavigatorItem(Map m){
		NavigatorItem i = new NavigatorItem();
		
		// Missing Booleans leave the NavigatorItem's own defaults in place.
		Boolean allowed = (Boolean)m.get("allowed");
		if(allowed!=null){
			i.setAllowed(allowed.booleanValue());
		}
		i.setDescription((String)m.get("description"));
		Boolean inNewWindow = (Boolean)m.get("inNewWindow");
		if(inNewWindow!=null){
			i.setInNewWindow(inNewWindow.booleanValue());
		}
		Boolean leaf = (Boolean)(m.get("leaf"));
		if(leaf!=null){
			i.setLeaf(leaf.booleanValue());
		}
		
		String levelString = (String)m.get("level");
		i.setLevel(Integer.parseInt(levelString));
		i.setLevelCode((String)m.get("levelCode"));
		i.setId((String)m.get("id"));
		i.setPath((String)m.get("path"));
		i.setText((String)m.get("text"));
		i.setUrl((String)m.get("url"));
		return i;
	}
	public static Profile toProfile(Map map){
		Profile p = new Profile();
		p.setUserNo((String)map.get("userNo"));
		p.setUserName((String)map.get("userName"));
		// action, active and state must be Integer in the map; a String there throws
		// ClassCastException.
		p.setAction((Integer)map.get("action"));
		p.setActive((Integer)map.get("active"));
		p.setAddInCode((String)map.get("addInCode"));
		
		p.setBranchNo((String)map.get("branchNo"));
		p.setBranchName((String)map.get("branchName"));
		p.setCertDN((String)map.get("certDN"));
		p.setMemberName((String)map.get("memberName"));
		p.setMemberNo((String)map.get("memberNo"));
		p.setMemberTreeNo((String)map.get("memberTreeNo"));
		p.setNote((String)map.get("note"));
		p.setPswdEncrypt((String)map.get("pswdEncrypt"));
		
		p.setState((Integer)map.get("state"));
		p.setCertPwd((String)map.get("certPwd"));
		p.setCertId((String)map.get("certId"));
		// Any object whose text is an integer works, so Integer 7 and "7" both give 7.
		Object userIdObj = map.get("userId");
		if(userIdObj!=null){
			p.setUserId(Integer.valueOf(userIdObj.toString()).intValue());
		}
		Boolean branchBoolean = (Boolean)map.get("branch");
		if(branchBoolean!=null){
			p.setBranch(branchBoolean.booleanValue());
		}
		
		//展开 custName、custNo和custTreeNo
		if(p.getMemberName()==null){
			p.setMemberName((String)map.get("custName"));
		}
		if(p.getMemberNo()==null){
			p.setMemberNo((String)map.get("custNo"));
		}
		if(p.getMemberTreeNo()==null){
			p.setMemberTreeNo((String)map.get("custTreeNo"));
		}
		
		// 有 roleNoValue 时取 *Value 字段，否则取 roleId、roleNo、roleName
		if(map.get("roleNoValue")!=null){
			p.setRoleIdValue(valueOf(map.get("roleIdValue")));
			p.setRoleNoValue(valueOf(map.get("roleNoValue")));
			p.setRoleNameValue(valueOf(map.get("roleNameValue")));
		}else{
			p.setRoleIdValue(valueOf(map.get("roleId")));
			p.setRoleNoValue(valueOf(map.get("roleNo")));
			p.setRoleNameValue(valueOf(map.get("roleName")));
		}
		
		// isEnable only fills active when active is missing: true gives 1 and false gives 0.
		if(p.getActive()==null){
			Boolean isEnable = (Boolean)map.get("isEnable");
			if(isEnable!=null){
				p.setActive(new Integer(isEnable.booleanValue()?1:0));
			}
		}
		
		// 第一次进入系统
		Object firstEnter = map.get("firstEnter");
		if(firstEnter!=null ){
			if(firstEnter instanceof Integer){
				p.setFirstEnter((Integer)firstEnter);
			}else if(firstEnter instanceof Boolean){
				p.setFirstEnter(new Integer(((Boolean)firstEnter).booleanValue()?1:0));
			}else{	//其他尝试判断
				// Boolean.valueOf ignores case, so "TRUE" gives 1, while "yes" or "1" gives 0.
				p.setFirstEnter(new Integer(Boolean.valueOf(firstEnter.toString()).booleanValue()?1:0));
			}
		}
		
		return p;		
	}	
	
	/**
	 * Unlike String.valueOf, this keeps null as null instead of returning the text "null".
	 */
	private static String valueOf(Object obj){
		if(obj==null){
			return null;
		}else{
			return obj.toString();
		}
	}
}
