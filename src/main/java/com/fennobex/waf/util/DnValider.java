/*
 * Compares two certificate subject DNs as unordered sets of key=value parts, so the order of
 * parts, single spaces around '=' and ',', and ST versus S don't change the result. validDN
 * delegates to isSame, which parses both strings with getDnSet and checks that each set contains
 * the other. A DN with no comma, or with a part that doesn't split into exactly two pieces on '=',
 * raises RuntimeException.
 */
package com.fennobex.waf.util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DnValider implements Serializable{

	private String bookedDN;
	private String usedDN;
	
	
	
	public DnValider(String bookedDN, String usedDN) {
		super();
		this.bookedDN = bookedDN;
		this.usedDN = usedDN;
		
	}
	
	public boolean validDN(){
		return isSame();	
		
	}
	
	/**
	 * 将dn解析成Set
	 * @param dn
	 * @return Set
	 */
	private Set getDnSet(String dn){
		
		// A one-part DN such as "CN=x" has no comma and is rejected here.
		if(dn.indexOf(",") == -1){
			throw new RuntimeException("不符合证书主题规则，请检查证书");
		}
		
	    // For example "C = AU , O=X" becomes "C=AU,O=X"; spaces inside a value are kept and
	    // compared as they are.
	    dn = dn.replaceAll(" =", "=");
	    dn = dn.replaceAll("= ", "=");
	    dn = dn.replaceAll(" ,", ",");
	    dn = dn.replaceAll(", ", ",");
		
		String items[] = dn.split(",");
		Set set = new HashSet();
		for(int i=0;items!=null && i<items.length;i++){
			String value  = items[i];
			// A value holding '=' splits into three pieces, and "CN=" gives one piece because
			// split drops the trailing empty string, so both throw.
			String[] keyVal = value.split("=");
			if(keyVal.length != 2){
				throw new RuntimeException("不符合证书主题规则，请检查证书");
			}
			String key = keyVal[0].trim();
			
			// Keys are compared case-sensitively, so only the exact key "ST" is mapped to "S".
			if("ST".equals(key)){
				key = "S";
			}

			value = key + "=" + keyVal[1];
			
			set.add(value);
		}
		   
		return set;
	}
	
	
	/**
	 * 判断两个dn是否一样
	 */
	public boolean isSame(){
		String regDn = bookedDN.trim();
		String useDn = usedDN.trim();
		
		Set regDnSet = getDnSet(regDn);
		Set useDnSet = getDnSet(useDn);
		
		boolean ret = true;
		
		// The two loops together test set equality; duplicate parts collapse in the sets, and a
		// mismatch doesn't end the loop early.
		for(Iterator iterator = useDnSet.iterator(); iterator.hasNext();){
			Object object = iterator.next();
			
			if(!regDnSet.contains(object)){
				ret = false;
			}
		}
		for(Iterator iterator = regDnSet.iterator(); iterator.hasNext();){
			
			Object object = iterator.next();
			
			if(!useDnSet.contains(object)){
				ret = false;
			}
		}
		
		return ret;

	}
	
	public static void main(String[] args) {
		// Both strings parse to the same four parts once trimmed and ST is mapped to S, so this
		// prints true.
		String useDn = "CN=client1,O=Internet Widgits Pty Ltd,ST=Some-State,C=AU ";
		String regDn = "C=AU,S=Some-State,O=Internet Widgits Pty Ltd,CN=client1";
		
		DnValider validCertDN = new DnValider(useDn, regDn);
		boolean ret = validCertDN.validDN();
		System.out.println(ret);
		
	}

}
