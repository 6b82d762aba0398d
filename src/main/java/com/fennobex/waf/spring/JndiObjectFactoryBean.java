/*
 * Extends Spring's JndiObjectFactoryBean and fills in the JNDI name before the inherited setup in
 * afterPropertiesSet.
 */
package com.fennobex.waf.spring;

import javax.naming.NamingException;

/**
 *  基础JNDI类，未设置JNDI名称时使用默认数据源
 */
public class JndiObjectFactoryBean extends
		org.springframework.jndi.JndiObjectFactoryBean {

	public JndiObjectFactoryBean() {
		super();
	}
	public void afterPropertiesSet() throws IllegalArgumentException, NamingException {
		// Only a null name gets the default; setting it before super.afterPropertiesSet makes that
		// name the one looked up.
		if( getJndiName() == null) 
			setJndiName("java:comp/env/nstc/jdbc/WebData");
		super.afterPropertiesSet();
	}

}
