/*
 * Bean implementing OrmResources. It keeps the mapping lists and the action map exactly as passed
 * in, and turns the validator file name into a classpath resource.
 */
package com.fennobex.waf.spring;

import java.util.List;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class Resources implements OrmResources {
    
    private List hibernateMappingResources;    
    private List ibatisMappingResources;
    private Map actionMapping;
    /**
     * Stays null until setValidatorFile is called; there is no setter taking a Resource.
     */
    private Resource validatorResource;    
    
 	public List getHibernateMappingResources() {
        return hibernateMappingResources;
    }
    public void setHibernateMappingResources(List hibernateMapping) {
        this.hibernateMappingResources = hibernateMapping;
    }

    public List getIbatisMappingResources() {
        return ibatisMappingResources;
    }
    public void setIbatisMappingResources(List ibatisMapping) {
        this.ibatisMappingResources = ibatisMapping;
    }
    public Map getActionMapping() {
        return actionMapping;
    }
    public void setActionMapping(Map actionMapping) {
        this.actionMapping = actionMapping;
    }
    public void setValidatorFile(String validatorFile) {
        // The name is resolved through this class's class loader; building a ClassPathResource
        // doesn't check that the file exists, so a wrong name shows up only when the resource is
        // opened.
        validatorResource = new ClassPathResource(validatorFile, getClass().getClassLoader());
    }
    public Resource getValidatorResource() {
        return validatorResource;
    }
}
