/*
 * Base class for DAOs that hands out a Hibernate template, an SQL-map template and a JdbcTemplate.
 * Each getter returns the injected instance if one was set. Otherwise it looks up beans of that
 * type in the Spring context on first use and caches the first one found. The context must be
 * injected before any getter runs while its field is still null.
 */
package com.fennobex.framework.orm;

import com.fennobex.framework.orm.hibernate3.HbTemplate;
import com.fennobex.framework.orm.ibatis.ScTemplate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.support.DaoSupport;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 持久对象操作基本类
 * 未设置的模板从Spring上下文中按类型查找
 */
public class OrmDaoSupport extends DaoSupport implements ApplicationContextAware {

    /** <code>logger</code> 日志管理器  */
    private Logger logger = LoggerFactory.getLogger(OrmDaoSupport.class);
    private HbTemplate hibernateTemplate;
    private ScTemplate sqlMapClientTemplate;
    private JdbcTemplate jdbcTemplate;
    private ApplicationContext applicationContext;

    /**
     * 不做DAO配置检查,空方法
     * @see org.springframework.dao.support.DaoSupport#checkDaoConfig()
     */
    protected final void checkDaoConfig() {

    }

    protected JdbcTemplate getJdbcTemplate() {
        if (jdbcTemplate == null) {
            // With no matching bean, next() throws NoSuchElementException; with several, the first
            // in the map's iteration order wins and later calls keep it.
            Map map = applicationContext.getBeansOfType(JdbcTemplate.class);
            jdbcTemplate = (JdbcTemplate) map.values().iterator().next();
        }
        return jdbcTemplate;
    }

    /**
     * Setting a template explicitly skips the context lookup; passing null brings the lookup back
     * on the next get.
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 获得需要的HibernateTemplate
     *
     * @return HibernateTemplate
     */
    protected HbTemplate getHibernateTemplate() {
        
        if (hibernateTemplate == null) {
            Map map = applicationContext.getBeansOfType(HbTemplate.class);
            hibernateTemplate = (HbTemplate) map.values().iterator().next();
        }
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HbTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    protected ScTemplate getSqlMapClientTemplate() {
        if (sqlMapClientTemplate == null) {
            Map map = applicationContext.getBeansOfType(ScTemplate.class);
            sqlMapClientTemplate = (ScTemplate) map.values().iterator().next();
        }
        return sqlMapClientTemplate;
    }

    public void setSqlMapClientTemplate(ScTemplate sqlMapClientTemplate) {
        this.sqlMapClientTemplate = sqlMapClientTemplate;
    }

    /**
     * Only stored here; the getters use it lazily when a template was not injected.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
