/*
 * Contract for a holder of ORM configuration: Hibernate and iBATIS mapping resource lists, an
 * action mapping, and a validator file given by name but read back as a Resource.
 */
package com.fennobex.waf.spring;

import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;

public interface OrmResources {
    public List getHibernateMappingResources();
    public void setHibernateMappingResources(List hibernateMapping);
    public List getIbatisMappingResources();
    public void setIbatisMappingResources(List ibatisMapping);
    public Map getActionMapping();
    public void setActionMapping(Map actionMapping);
    public void setValidatorFile(String validatorFile);
    public Resource getValidatorResource();
}
