/*
 * Spring bean holding the framework-wide devMode and openDtoXmlDebug flags and exposing them
 * statically through getInstance. Spring calls setApplicationContext before afterPropertiesSet, so
 * the check that exactly one bean of this type exists runs first. Only after that check is this
 * instance published, and getInstance returns null until then.
 */
package com.fennobex.framework.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 架构配置类
 * 
 * 
 */
public final class FrameworkConfig implements InitializingBean,
		ApplicationContextAware {

	private boolean devMode = false;
	private boolean openDtoXmlDebug = false;

	public final boolean isDevMode() {
		return devMode;
	}

	public final void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public final void afterPropertiesSet() throws Exception {
		instance = this;
	}

	private static FrameworkConfig instance;

	public final static FrameworkConfig getInstance() {
		return instance;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Both zero and several beans of this type abort context startup with a RuntimeException.
		String[] beans = applicationContext.getBeanNamesForType(getClass());
		if (beans == null || beans.length == 0)
			throw new RuntimeException(getClass()
					+ "在spring的上下文里面必须有一个实例,请检查配置文件");
		else if (beans.length > 1)
			throw new RuntimeException(getClass()
					+ "在spring的上下文里面又且只能有一个实例,请检查配置文件");
	}

	public boolean isOpenDtoXmlDebug() {
		return openDtoXmlDebug;
	}

	public void setOpenDtoXmlDebug(boolean openDtoXmlDebug) {
		this.openDtoXmlDebug = openDtoXmlDebug;
	}

}
