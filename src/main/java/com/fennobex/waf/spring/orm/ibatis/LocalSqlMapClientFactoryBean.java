/*
 * Builds the iBATIS SqlMapClient from a rewritten copy of the configured sqlMap config file.
 * setConfig records the file and also makes it the parent's config location. On the first
 * instance, afterPropertiesSet parses that file and inserts one sqlMap entry for each path listed
 * by every Resources bean. It then writes the result to an in-memory resource, which becomes the
 * config location before the parent builds the client. setDataSource supplies the product name
 * that turns each @DB marker into "oracle" or "mssql", so it must be called before
 * afterPropertiesSet.
 */
package com.fennobex.waf.spring.orm.ibatis;

import com.ibatis.sqlmap.engine.builder.xml.SqlMapClasspathEntityResolver;
import com.fennobex.waf.spring.DbAssay;
import com.fennobex.waf.spring.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * 联合application-*.xml文件中的ibatis-sqlmap配置,获取sqlMap,实现解偶效果
 * @see Resources
 */
public class LocalSqlMapClientFactoryBean
    extends SqlMapClientFactoryBean implements ApplicationContextAware {

  private ApplicationContext applicationContext;
  private Log logger = LogFactory.getLog(LocalSqlMapClientFactoryBean.class);
  private static boolean isLoad = false;
  private Resource config;
  private String databaseProductName;

  /**
   * Tries this class's loader first, then the context loader. If the config is not found, the
   * error is only logged. The found file is set as with setConfig(Resource).
   */
  public void setConfig(String config) {
    try {
      // A null value throws here and is caught below, so it too is only logged.
      config = config.trim();
      URL url = LocalSqlMapClientFactoryBean.class.getClassLoader().
          getResource(config);
      if (url == null) {
        // Reached only when this class's own loader has no resource at that path.
        url = Thread.currentThread().getContextClassLoader().getResource(config);
      }
      setConfig(new UrlResource(url));
    } catch (Exception ex) {
      logger.error("找不到Ibatis配置文件" + config, ex);
    }
  }

  public void afterPropertiesSet() throws Exception {
    // The static flag lets only the first instance rewrite its config; a later instance builds
    // from the unmerged file set by setConfig(Resource).
    if (!isLoad) {
      isLoad = true;
      logger.debug("NstcFramework 加载 IBATIS MappingResources 开始");
      findMappingResources(applicationContext);
      logger.debug("NstcFramework 加载 IBATIS MappingResources 结束");
    } else {
      String[] beanNames = applicationContext.getBeanNamesForType(this.
          getClass());
      if (beanNames.length > 1) {
        logger.error("存在多个相同的对象,检查AutowiredAnnotationBeanPostProcessor扫描配置");
      }
    }
    super.afterPropertiesSet();
  }

  public void setApplicationContext(ApplicationContext applicationContext) throws
      BeansException {
    if (this.applicationContext == null) {
      this.applicationContext = applicationContext;
    }
  }

  /**
   * 搜索 application-*.xml 文件中的 sqlMap 配置，进行加载！
   * @param applicationContext ApplicationContext
   * @throws Exception
   */
  public void findMappingResources(ApplicationContext applicationContext) throws
      Exception {
    Document source = buildDocument(config.getInputStream());
    Document target = generateSqlMapConfig(source);
    // The in-memory copy replaces the location set in setConfig(Resource), while the config field
    // still refers to the original file.
    setConfigLocation(toResources(target));
  }

  /**
   * 将document转换成符合spring要求的resource格式
   * @param target Document
   * @return Resource
   * @throws UnsupportedEncodingException
   * @throws IOException
   */
  private Resource toResources(Document target) throws
      UnsupportedEncodingException, IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLWriter writer = new XMLWriter(out);
    writer.write(target);
    return new ByteArrayResource(out.toByteArray());
  }

  /**
   * 分析获取新的 sqLMap-config.xml 文件
   * @param source Document
   * @return Document
   * @throws IOException
   */
  private Document generateSqlMapConfig(Document source) throws IOException {
    // Emptying the cloned root and re-adding children one by one is what lets new entries be
    // placed at a chosen position.
    Document target = (Document) source.clone();
    Element targetRoot = (Element) target.node(0);
    targetRoot.clearContent();
    Element sourceRoot = (Element) source.node(0);
    boolean merged = false;
    for (Iterator iter = sourceRoot.nodeIterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) node;
        if ("sqlMap".equals(element.getName())) {
          String resourcePath = element.attributeValue("resource");
          // A sqlMap element without a resource attribute skips the copy step below, so it is left
          // out of the generated config.
          if (resourcePath == null) {
            continue;
          }
          // merged limits injection to the first sqlMap element that has a resource; if the file
          // has none, no Resources paths are added at all.
          String[] beanNames = merged ? new String[0] : applicationContext.getBeanNamesForType(
              Resources.class);
          merged = true;
          // The first sqlMap element that has a resource adds one entry per path of every
          // Resources bean. These entries come ahead of its own copy.
          for (int i = 0; i < beanNames.length; i++) {
            String beanName = beanNames[i];
            Resources resources = (Resources) applicationContext.getBean(
                beanName);
            logger.debug("找到Resources BeanName：" + beanName);
            List ibatisMappingResources = resources.
                getIbatisMappingResources();
            if (ibatisMappingResources == null) {
              continue;
            }
            for (Iterator iterator = ibatisMappingResources.iterator();
                 iterator.hasNext(); ) {
              String sqlMap = (String) iterator.next();
              sqlMap = sqlMap.replaceAll("\r", "");
              sqlMap = sqlMap.replaceAll("\n", "");
              sqlMap = sqlMap.replaceAll("\t", "");
              sqlMap = sqlMap.trim();
              // Example: on Oracle, with one Resources bean listing "x/@DB/m.xml" and a source
              // holding settings, sqlMap a.xml and sqlMap b.xml, the result holds settings,
              // x/oracle/m.xml, a.xml, b.xml.
              sqlMap = sqlMap.replaceAll("@DB", getDbType());

              Element sqlmap = targetRoot.addElement("sqlMap");
              sqlmap.addAttribute("resource", sqlMap);
              logger.debug("找到sqlMap Path：" + sqlMap);
            }
          }
        }
      }
      // Each node reaching here, text and comments included, is added as a clone, since a dom4j
      // node can belong to only one parent.
      targetRoot.add((Node) node.clone());
    }
    return target;
  }

  public void setDataSource(DataSource dataSource) {
    String[] dbInfo = DbAssay.getDatabaseMetaData(dataSource);
    databaseProductName = dbInfo[0];
    super.setDataSource(dataSource);
  }

  private String getDbType() {
    String db = "oracle";
    // Any product name other than DbAssay.ORACLE, null included, maps to "mssql", the same rule
    // LocalSessionFactory uses.
    if (DbAssay.ORACLE.equalsIgnoreCase(databaseProductName)) {
      db = "oracle";
    } else {
      db = "mssql";
    }
    return db;
  }

  /**
   * 构建xml文件生成 document
   * @param in InputStream
   * @return Document
   * @throws DocumentException
   * @throws IOException
   */
  private Document buildDocument(InputStream in) throws
      DocumentException, IOException {
    SAXReader reader = new SAXReader();
    // While parsing, the config's DOCTYPE is resolved through the classpath entity resolver that
    // iBATIS supplies.
    reader.setEntityResolver(new SqlMapClasspathEntityResolver());
    return reader.read(in);
  }

  public Resource getConfig() {
    return config;
  }

  public void setConfig(Resource config) {
    // Setting the parent's location here means an instance that skips the merge still builds from
    // this file unchanged.
    super.setConfigLocation(config);
    this.config = config;
  }

}
