/*
 * Spring factory bean that builds the Hibernate SessionFactory from mapping files gathered out of
 * every Resources bean. It picks a dialect from the data source's product name and version.
 * Injection order matters: setDataSource records the database product and setApplicationContext
 * stores the context, both before afterPropertiesSet runs. afterPropertiesSet collects the
 * mappings, fills in a missing dialect and lets the superclass build the factory through
 * buildSessionFactory, which opens one session to log connection details.
 */
package com.fennobex.framework.orm.hibernate3;

import com.fennobex.framework.core.Resources;
import com.fennobex.framework.util.DbAssay;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * NSTC-Framework Hibernate SessionFactory创建工厂类
 * 1.该类为代替Spring SessionFactory,访问Spring的上下文,查找所有的Resources
 * 2.自动加载所有Resources,循环调用getHibernateMappingResources
 * 3.根据数据库的登录信息,自动取值关于数据库的方言
 */
public class LocalSessionFactory extends LocalSessionFactoryBean
        implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    /** <code>logger</code> 日志管理器  */
    private Logger logger = LoggerFactory.getLogger( LocalSessionFactory.class );

    /**
     * 标记MappingResources是否已加载
     */
    private static boolean isLoad = false;
    
    /**
     * 数据库系统名称
     *
     */
    private String databaseProductName;

    /**
     * 数据库系统版本
     *
     */
    private String databaseProductVersion;

    /**
     * @see org.springframework.beans.factory.InitializingBean 实现初始化
     * @throws Exception 异常
     */
    public void afterPropertiesSet() throws Exception {
        // isLoad is static, so every instance in the class loader shares it; only the first to
        // initialize collects mappings, and later instances only check for duplicate beans of this
        // class.
        if ( !isLoad ) {
            /**
             * 当spring配置文件中出现两次SessionFactory的配置时候,isLoad永远是true.
             */
            isLoad = true;

            logger.debug( "NstcFramework 加载 Hibernate MappingResources 开始" );
            findMappingResources( applicationContext );
            logger.debug( "NstcFramework 加载 Hibernate MappingResources 结束" );
        } else {
            /**
             * 检查程序中是否含有SessionFactory相同的Bean
             */

            String[] beanNames = applicationContext.getBeanNamesForType( this.getClass() );
            if ( beanNames.length > 1 ) {
                logger.error( "存在多个相同的对象,检查AutowiredAnnotationBeanPostProcessor扫描配置" );
            }
        }
        // The dialect must be in the Hibernate properties before super.afterPropertiesSet builds
        // the factory, so it is set first.
        setDbDialect();
        super.afterPropertiesSet();
    }
    
    /**
     * 将应用上下文接口放入这个工厂类中
     * @param applicationContext 应用上下文
     */
    public void setApplicationContext( ApplicationContext applicationContext ) {
        // The first context set is kept; later calls are ignored.
        if ( this.applicationContext == null ) {
            this.applicationContext = applicationContext;
        }
    }

    protected SessionFactory buildSessionFactory() throws Exception {

        try {
            SessionFactory sf = super.buildSessionFactory();
            Session session = null ;
            try {
                // A throwaway session reads connection metadata for the log; finally closes it
                // even if the metadata calls fail.
                session = sf.openSession();
                DatabaseMetaData dm = session.connection().getMetaData();
                logger.info( "DBMS = " + dm.getDatabaseProductName() + dm.getDatabaseProductVersion() );
                logger.info( "Driver = " + dm.getDriverName() );
                logger.info( "URL = " + dm.getURL() );
            } finally {
                if (session != null ) {
                    session.close() ;
                }
            }

            return sf ;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("SessionFactory创建失败", e);
            throw e;
        } catch (Error e) {
            e.printStackTrace();
            logger.error("SessionFactory创建失败", e);
            throw new Exception(e);
        }
    }

    /**
     * 查找全部的Resources中的mappingResources
     *
     * @param applicationContext spring上下文
     */
    public void findMappingResources( ApplicationContext applicationContext ) {

        String[] beanNames = applicationContext.getBeanNamesForType( Resources.class );
        List list = new ArrayList();
        for ( int i = 0; i < beanNames.length; i++ ) {
            String beanName = beanNames[ i ];
            Resources resources = (Resources) applicationContext.getBean( beanName );

            logger.debug( "找到Resources BeanName：" + beanName );

            List hibernateMappingResources = resources.getHibernateMappingResources();
            if ( hibernateMappingResources != null ) {
                for ( Iterator iterator = hibernateMappingResources.iterator(); iterator.hasNext();) {
                    String hbm = (String) iterator.next();
                    // Strips line breaks and tabs left in multi-line configuration values, then
                    // replaces @DB with the database folder, e.g. "hbm/@DB/User.hbm.xml" on Oracle
                    // becomes "hbm/oracle/User.hbm.xml".
                    hbm = hbm.replaceAll("\r", "");
                    hbm = hbm.replaceAll("\n", "");
                    hbm = hbm.replaceAll("\t", "").trim();
                    hbm = hbm.replaceAll("@DB", getDbType());
                    logger.debug( "找到POJO Path：" + hbm );

                    list.add( hbm);
                }
            }
        }
        // Replaces any mapping resources configured directly on the bean with the collected list.
        super.setMappingResources((String[]) list.toArray( new String[0] ));
    }

    /**
     * 设置数据库的方言
     * 
     */
    private void setDbDialect() {
        Properties hibernateProperties = getHibernateProperties();
        // An explicitly configured dialect always wins; otherwise Oracle versions containing "10g"
        // get the 10g dialect, any other Oracle version gets the 9i one, and every other product
        // gets SQL Server.
        if ( hibernateProperties.get("hibernate.dialect") == null ) {
            if ( DbAssay.ORACLE.equalsIgnoreCase( databaseProductName ) ) {
                if ( databaseProductVersion.indexOf( "10g" ) >= 0 ) {
                    hibernateProperties.put( "hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect" );
                } else {
                    hibernateProperties.put( "hibernate.dialect", "org.hibernate.dialect.Oracle9iDialect" );
                }
            } else {
                hibernateProperties.put( "hibernate.dialect", "org.hibernate.dialect.SQLServerDialect" );
            }
        }

    }

    /**
     * 设置数据源
     *
     * @param dataSource 数据源
     */
    public void setDataSource( DataSource dataSource ) {
        // Metadata is read as soon as the data source is injected; element 0 is the product name
        // and element 1 the version.
        String[] dbInfo = DbAssay.getDatabaseMetaData( dataSource );
        databaseProductName = dbInfo[ 0 ];
        databaseProductVersion = dbInfo[ 1 ];
        super.setDataSource( dataSource );
    }

    /**
     * Any product other than Oracle maps to "mssql", matching the SQL Server fallback in
     * setDbDialect.
     */
    private String getDbType() {
        if (DbAssay.ORACLE.equalsIgnoreCase(databaseProductName)) {
            return "oracle";
        } else {
            return "mssql";
        }
    }
}
