/*
 * Builds each of the two SqlMapClient factory beans from the same config path and an in-memory H2
 * database. Each factory gets a static application context that holds a resources bean listing one
 * mapping file. After afterPropertiesSet, running demo.count on the built client shows that the
 * module's statement was merged into the config. Each factory has its own Resources class, so the
 * module method takes the class to register.
 */
package com.fennobex.framework.orm.ibatis;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Arrays;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

import com.fennobex.framework.core.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * Both generations' iBATIS factories, given their source config by its class path, merge a module's maps into it.
 * Each factory class merges only in its first bean, so this class runs in a JVM of its own.
 */
public class SqlMapMergeTest {
	private static final String CONFIG = "com/fennobex/demo/two-sqlmaps-config.xml";

	private JdbcDataSource dataSource() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the connection closes,
		// so the factory still finds the table. Both calls use the same name, and "if not exists"
		// lets the second call reuse the table.
		ds.setURL("jdbc:h2:mem:merge;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		Connection c = ds.getConnection();
		c.createStatement().execute("create table if not exists demo_log (id varchar(40) primary key, message varchar(200), status varchar(200))");
		c.close();
		return ds;
	}

	private StaticApplicationContext module(Class resources) {
		StaticApplicationContext ctx = new StaticApplicationContext();
		ctx.registerSingleton("demo.resources", resources,
				new MutablePropertyValues().add("ibatisMappingResources", Arrays.asList(new String[] { "com/fennobex/demo/@DB/Demo.xml" })));
		ctx.refresh();
		return ctx;
	}

	@Test
	public void aConfigGivenByItsPathGetsTheModulesMapsOnce() throws Exception {
		LocalSqlMapClientFactoryBean framework = new LocalSqlMapClientFactoryBean();
		framework.setApplicationContext(module(Resources.class));
		framework.setConfig(CONFIG);
		framework.setDataSource(dataSource());
		framework.afterPropertiesSet();
		// The table is empty, so the count is 0; the query only runs at all if demo.count was
		// merged in.
		assertEquals(new Integer(0), ((SqlMapClient) framework.getObject()).queryForObject("demo.count", "x%"));

		com.fennobex.waf.spring.orm.ibatis.LocalSqlMapClientFactoryBean waf = new com.fennobex.waf.spring.orm.ibatis.LocalSqlMapClientFactoryBean();
		waf.setApplicationContext(module(com.fennobex.waf.spring.Resources.class));
		waf.setConfig(CONFIG);
		waf.setDataSource(dataSource());
		waf.afterPropertiesSet();
		assertEquals(new Integer(0), ((SqlMapClient) waf.getObject()).queryForObject("demo.count", "x%"));
	}
}
