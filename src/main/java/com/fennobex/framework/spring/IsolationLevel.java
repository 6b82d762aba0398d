/*
 * Keeps a fixed set of shared instances pairing an int code with its constant name, listed in a
 * lookup array so get can turn a code back into its instance; TransactionInterceptor uses it to
 * label a transaction's propagation behaviour in debug logs.
 */
package com.fennobex.framework.spring;

import com.fennobex.domain.NSEnum;

/**<pre>
 * 枚举：事务级别
 * </pre>
 */
class IsolationLevel implements NSEnum{
	/** 默认事务级别 */
	public static IsolationLevel ISOLATION_DEFAULT= new IsolationLevel(-1,"ISOLATION_DEFAULT");
	
	/** 必须存在事务中 */
	public static IsolationLevel PROPAGATION_REQUIRED= new IsolationLevel(0, "PROPAGATION_REQUIRED");
	
	/** 支持事务，如果没有事务，支持非事务执行 */
	public static IsolationLevel PROPAGATION_SUPPORTS= new IsolationLevel(1, "PROPAGATION_SUPPORTS");
	
	/** 必须存在事务中，不存在抛出异常 */
	public static IsolationLevel PROPAGATION_MANDATORY= new IsolationLevel(2, "PROPAGATION_MANDATORY");

	public static IsolationLevel PROPAGATION_REQUIRES_NEW= new IsolationLevel(3, "PROPAGATION_REQUIRES_NEW");
	
	public static IsolationLevel PROPAGATION_NOT_SUPPORTED= new IsolationLevel(4, "PROPAGATION_NOT_SUPPORTED");
	
	public static IsolationLevel PROPAGATION_NEVER= new IsolationLevel(5, "PROPAGATION_NEVER");
	
	/** 支持事务嵌套，nested */
	public static IsolationLevel PROPAGATION_NESTED= new IsolationLevel(6, "PROPAGATION_NESTED");
	
	private static IsolationLevel[] values= null;
	
	static{
		// Static initializers run in textual order, so all eight constants already exist when this
		// block fills the array; placing this block above them would store nulls.
		values= new IsolationLevel[8];
		values[0]= ISOLATION_DEFAULT;
		values[1]= PROPAGATION_REQUIRED;
		values[2]= PROPAGATION_SUPPORTS;
		values[3]= PROPAGATION_MANDATORY;
		values[4]= PROPAGATION_REQUIRES_NEW;
		values[5]= PROPAGATION_NOT_SUPPORTED;
		values[6]= PROPAGATION_NEVER;
		values[7]= PROPAGATION_NESTED;
	}
	
	IsolationLevel(int level, String name){
		this.level= level;
		this.name= name;
	}

	/**
	 * Scans the array linearly and returns the first instance whose level equals the argument, or
	 * null when none does, e.g. 3 gives PROPAGATION_REQUIRES_NEW and 7 gives null.
	 */
	public static IsolationLevel get(int level){
		IsolationLevel[] ils= values();
		for (int i = 0; i < ils.length; i++) {
			IsolationLevel data= ils[i];
			if(data.level == level) return data;
		}
		return null;
	}
	
	private int level;
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public static IsolationLevel[] values(){
		return values;
	}

}
