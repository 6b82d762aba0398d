/*
 * Builds the iBATIS SqlMapClient from a configuration that is rewritten at startup to add sqlMap
 * entries taken from every Resources bean in the Spring context. afterPropertiesSet parses the
 * configured file, generateSqlMapConfig copies it while inserting the extra entries with "@DB"
 * replaced by the database type, and toResources serializes the copy into an in-memory resource
 * that becomes the config location before the superclass builds the client. Because isLoad is
 * static, only the first instance in the class loader does this rewrite. setConfig and
 * setDataSource must run before afterPropertiesSet, since the rewrite reads both config and
 * databaseProductName.
 */
package com.fennobex.framework.orm.ibatis;

import com.ibatis.sqlmap.engine.builder.xml.SqlMapClasspathEntityResolver;
import com.fennobex.framework.core.Resources;
import com.fennobex.framework.util.DbAssay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

public class LocalSqlMapClientFactoryBean extends SqlMapClientFactoryBean implements ApplicationContextAware{

	/**
	 * Only the first context handed in is kept; later calls to setApplicationContext are ignored.
	 */
	private ApplicationContext applicationContext;
	
	private Logger logger = LoggerFactory.getLogger(LocalSqlMapClientFactoryBean.class);

	/**
	 * Shared by all instances in the class loader, so a second instance skips the rewrite and uses
	 * its config file unchanged.
	 */
	private static boolean isLoad = false;

	/**
	 * Still points at the original file after findMappingResources has moved the config location
	 * to the generated document.
	 */
	private Resource config;

	private String databaseProductName;

	/**
	 * Tries this class's loader first, then the thread context loader, and sets the found file as
	 * with setConfig(Resource). If lookup fails, the error is only logged and the config location
	 * is left as it was.
	 */
	public void setConfig(String config) {
		try {
			// A null argument throws here, and the exception is logged below instead of
			// propagating.
			config = config.trim();
			URL url = LocalSqlMapClientFactoryBean.class.getClassLoader()
					.getResource(config);
			if (url == null) {
				url = Thread.currentThread().getContextClassLoader()
						.getResource(config);
			}
			setConfig(new UrlResource(url));
		} catch (Exception e) {
			logger.error("找不到Ibatis配置文件" + config, e);
		}
	}

	public void afterPropertiesSet() throws Exception {
		if (!LocalSqlMapClientFactoryBean.isLoad) {
			// Set before the rewrite, so if findMappingResources throws, later instances do not
			// attempt it again.
			LocalSqlMapClientFactoryBean.isLoad = true;
			logger.debug("NstcFramework 加载 IBATIS MappingResources 开始");
			
			findMappingResources(this.applicationContext);
			
			logger.debug("NstcFramework 加载 IBATIS MappingResources 结束");
		}else{
			// Later instances have nothing to rewrite; this only reports duplicate registrations
			// of this bean type.
			String[] beanNames = applicationContext.getBeanNamesForType(this.getClass());
			if(beanNames.length > 1){
				logger.error("存在多个相同的对象,检查AutowiredAnnotationBeanPostProcessor扫描配置");
			}
		}
		// For the first instance this builds the client from the generated document set by
		// findMappingResources.
		super.afterPropertiesSet();
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if(this.applicationContext == null){
			this.applicationContext = applicationContext;
		}
	}

	public void findMappingResources(
			ApplicationContext applicationContext) throws Exception {
			Document source = buildDocument(config.getInputStream());
			
			Document target = generateSqlMapConfig(source);
			
			// Calls setConfigLocation rather than setConfig, so the config field keeps its
			// original resource.
			setConfigLocation(this.toResources(target));
	}

	private Resource toResources(Document target)
			throws UnsupportedEncodingException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter writer = new XMLWriter(out);
		writer.write(target);

		return new ByteArrayResource(out.toByteArray());
	}

	private Document generateSqlMapConfig(Document source) throws IOException {
		// The clone keeps document-level parts of the source; its root is emptied and refilled in
		// source order below.
		Document target = (Document) source.clone();
		Element targetRoot = (Element) target.node(0);
		targetRoot.clearContent();

		Element sourceRoot = (Element) source.node(0);
		boolean merged = false;

		for (Iterator iter = sourceRoot.nodeIterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if ("sqlMap".equals(element.getName())) {
					String resourcePath = element.attributeValue("resource");
					if (resourcePath == null) {
						// Skips the copy at the end of the loop as well, so a sqlMap element
						// without a resource attribute is left out of the target.
						continue;
					}
					
					// The mappings from every Resources bean in the context are appended once, ahead of
					// the first sqlMap element that has a resource attribute.
					String[] beanNames = merged ? new String[0] : applicationContext.getBeanNamesForType(Resources.class);
					// After the first qualifying sqlMap element, later ones get an empty bean list
					// and only copy themselves.
					merged = true;
					for(int i = 0 ; i < beanNames.length ; i++ ){
						String beanName = beanNames[i];
						Resources resources = (Resources) applicationContext.getBean(beanName);
					    logger.debug("找到Resources BeanName：" + beanName);
						List ibatisMappingResources = resources.getIbatisMappingResources();
						if(ibatisMappingResources != null){
							for (Iterator iterator = ibatisMappingResources.iterator(); iterator.hasNext();) {
								String sqlMap = (String) iterator.next();
								// Line breaks, tabs and outer spaces are stripped so a path
								// written across several lines becomes one path; for example
								// "\n\tsql/@DB/job.xml " becomes "sql/@DB/job.xml", then
								// "sql/oracle/job.xml" on Oracle.
								sqlMap = sqlMap.replaceAll("\r", "");
								sqlMap = sqlMap.replaceAll("\n", "");
								sqlMap = sqlMap.replaceAll("\t", "").trim();
							    sqlMap =sqlMap.replaceAll("@DB", getDbType());
								
								Element sqlmap = targetRoot.addElement("sqlMap");
								sqlmap.addAttribute("resource", sqlMap);
								logger.debug("找到sqlMap Path：" + sqlMap);
							}
						}
					}
				}
			}
			// Each kept source node is copied after any entries added for it, so the merged
			// entries come ahead of the sqlMap element that triggered them.
			targetRoot.add((Node) node.clone());
		}
		return target;
	}

	public void setDataSource(DataSource dataSource) {
		// The first element of the metadata array is taken as the product name that getDbType
		// compares.
		String[] dbInfo = DbAssay.getDatabaseMetaData(dataSource);
		this.databaseProductName = dbInfo[0];
		super.setDataSource(dataSource);
	}

	private String getDbType() {
		// Any name other than DbAssay.ORACLE, including null when no data source was set, gives
		// "mssql".
		if (DbAssay.ORACLE.equalsIgnoreCase(databaseProductName)) {
			return "oracle";
		} else {
			return "mssql";
		}
	}

	private Document buildDocument(InputStream in) throws DocumentException,
			IOException {
		 SAXReader reader = new SAXReader();
		 // Lets the parser resolve the iBATIS DTD references in the configuration.
		 reader.setEntityResolver(new SqlMapClasspathEntityResolver());
		 return reader.read(in);
	}

	public Resource getConfig() {
		return config;
	}

	/**
	 * Stores the field that findMappingResources reads; the String overload comes here too.
	 */
	public void setConfig(Resource config) {
		super.setConfigLocation(config);
		this.config = config;
	}

}
