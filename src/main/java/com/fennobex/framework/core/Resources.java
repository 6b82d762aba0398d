/*
 * Spring-configured holder for the Hibernate and iBATIS mapping resource lists, an action mapping
 * and a validator resource.
 */
package com.fennobex.framework.core;

import java.util.List;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 配置资源类
 * 
 */
public class Resources {

	private List hibernateMappingResources;

	private List ibatisMappingResources;

	private Map actionMapping;

	private Resource validatorResource;

	public Resources() {
	}

	public List getHibernateMappingResources() {
		return hibernateMappingResources;
	}

	public void setHibernateMappingResources(List hibernateMappingResources) {
		this.hibernateMappingResources = hibernateMappingResources;
	}

	public List getIbatisMappingResources() {
		return ibatisMappingResources;
	}

	public void setIbatisMappingResources(List ibatisMappingResources) {
		this.ibatisMappingResources = ibatisMappingResources;
	}

	public Map getActionMapping() {
		return actionMapping;
	}

	public void setActionMapping(Map actionMapping) {
		this.actionMapping = actionMapping;
	}

	/**
	 * The validator is set as a classpath path string but read back only as a Resource, resolved
	 * against this class's class loader; no getter returns the path itself.
	 */
	public void setValidatorFile(String validatorFile) {
		this.validatorResource = new ClassPathResource(validatorFile,
				getClass().getClassLoader());
	}

	public Resource getValidatorResource() {
		return validatorResource;
	}

}
