/*
 * Builds the Hibernate session factory from mapping paths gathered from every OrmResources bean in
 * the application context, not from its own property. setDataSource first reads the database
 * product name. That name later turns each path's @DB marker into "oracle" or "mssql" and, when no
 * dialect is configured, chooses the dialect. afterPropertiesSet collects the paths, fills in the
 * dialect and then lets the Spring parent build the factory, so the data source must be set before
 * it runs. Because the load flag is static, only the first instance collects paths.
 */
package com.fennobex.waf.spring.orm.hibernate3;

import com.fennobex.waf.spring.DbAssay;
import com.fennobex.waf.spring.OrmResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * 联合application-*.xml文件中的session-mapping配置,获取session-mapping,实现解偶效果
 * @see com.fennobex.waf.spring.OrmResources
 */
public class LocalSessionFactory
    extends LocalSessionFactoryBean implements ApplicationContextAware {

  private ApplicationContext applicationContext;
  private static boolean isLoad = false;
  private String databaseProductName;
  private String databaseProductVersion;

  /**
   * 加载 Hibernate mappingResources
   */
  public void afterPropertiesSet() throws IOException {
    try {
      // Because isLoad is static, this branch runs once per loaded class; a later instance keeps
      // whatever mappingResources it was configured with.
      if (!isLoad) {
        isLoad = true;
        logger.debug("NstcFramework 加载 Hibernate MappingResources 开始");
        findMappingResources(applicationContext);
        logger.info("数据库信息："+databaseProductVersion);
        logger.debug("NstcFramework 加载 Hibernate MappingResources 结束");
      } else {
        String[] beanNames = applicationContext.getBeanNamesForType(this.
            getClass());
        if (beanNames.length > 1) {
          logger.error("存在多个相同的对象,检查AutowiredAnnotationBeanPostProcessor扫描配置");
        }
      }
      setDbDialect();
      super.afterPropertiesSet();
    } catch (Throwable ex) {
      // 父类抛出的受检异常原样向上抛出
      throw LocalSessionFactory.<RuntimeException>sneakyThrow(ex);
    }
  }

  public void setApplicationContext(ApplicationContext
                                    applicationContext) {
    // Only the first context passed in is kept; later calls are ignored.
    if (this.applicationContext == null) {
      this.applicationContext = applicationContext;
    }
  }

  /**
   * 搜索 application-*.xml 文件中的 mappingResources 配置，进行加载！
   * 替换掉 applicationContext 中 LocalSessionFactoryBean 中的mappingResources属性
   */
  public void findMappingResources(ApplicationContext applicationContext) {
    String[] beanNames = applicationContext.getBeanNamesForType(
        OrmResources.class);
    List list = new ArrayList();
    for (int i = 0; i < beanNames.length; i++) {
      String beanName = beanNames[i];
      OrmResources resources = (OrmResources) applicationContext.getBean(
          beanName);
      logger.debug("找到Resources BeanName：" + beanName);
      List hibernateMappingResources = resources.getHibernateMappingResources();
      if (hibernateMappingResources == null) {
        continue;
      }
      for (Iterator iterator = hibernateMappingResources.iterator();
           iterator.hasNext(); ) {
        String hbm = (String) iterator.next();
        hbm = hbm.replaceAll("\r", "");
        hbm = hbm.replaceAll("\n", "");
        hbm = hbm.replaceAll("\t", "");
        hbm = hbm.trim();
        // Example: "\n\tcom/app/@DB/User.hbm.xml " becomes "com/app/oracle/User.hbm.xml" on Oracle
        // and "com/app/mssql/User.hbm.xml" on any other database.
        hbm = hbm.replaceAll("@DB", getDbType());

        logger.debug("找到POJO Path：" + hbm);
        list.add(hbm);
      }
    }
    // Replaces any mappingResources from the bean definition with the collected paths; with no
    // OrmResources beans the array is empty.
    super.setMappingResources((String[]) list.toArray(new String[] {}));
  }

  private void setDbDialect() {
    Properties hibernateProperties = getHibernateProperties();
    // A configured dialect is kept as it is. Otherwise only a product name matching DbAssay.ORACLE
    // gets the Oracle dialect, and every other name, null included, gets SQL Server.
    if (hibernateProperties.get("hibernate.dialect") == null) {
      if (DbAssay.ORACLE.equalsIgnoreCase(databaseProductName)) {
        hibernateProperties.put("hibernate.dialect",
                                "org.hibernate.dialect.OracleDialect");
      } else {
        hibernateProperties.put("hibernate.dialect",
                                "org.hibernate.dialect.SQLServerDialect");
      }
    }
  }

  public void setDataSource(DataSource dataSource) {
    String[] dbInfo = DbAssay.getDatabaseMetaData(dataSource);
    databaseProductName = dbInfo[0];
    databaseProductVersion = dbInfo[1];
    super.setDataSource(dataSource);
  }

  private String getDbType() {
    String db = "oracle";
    if (DbAssay.ORACLE.equalsIgnoreCase(databaseProductName)) {
      db = "oracle";
    } else {
      db = "mssql";
    }
    return db;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(
      Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so a checked exception leaves
    // afterPropertiesSet unwrapped and undeclared; this method never returns normally.
    throw (T) thrown;
  }

}
