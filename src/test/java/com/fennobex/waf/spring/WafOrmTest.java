/*
 * Binds an in-memory H2 data source under the JNDI name the ORM configuration looks up, loads that
 * Spring context, writes one DemoLog row through Hibernate and counts it back through iBATIS, so
 * both factories must use the same data source.
 */
package com.fennobex.waf.spring;

import static org.junit.Assert.assertEquals;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import com.fennobex.demo.DemoLog;
import com.ibatis.sqlmap.client.SqlMapClient;

public class WafOrmTest {
	@Test
	public void factoriesMapTheModulesResourcesOnTheDefaultJndiDataSource() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the Hibernate write is still present for the iBATIS read.
		ds.setURL("jdbc:h2:mem:waform;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		// The naming context must be activated before the Spring context loads, since the data
		// source is resolved by name while the context starts.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/nstc/jdbc/WebData", ds);
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/fennobex/waf/spring/waf-orm.xml");
		Session s = ((SessionFactory) ctx.getBean("sessionFactory")).openSession();
		s.beginTransaction();
		s.save(new DemoLog("waf row"));
		s.getTransaction().commit();
		s.close();
		SqlMapClient client = (SqlMapClient) ctx.getBean("sqlMapClient");
		// The pattern "waf%" matches the one row written, "waf row".
		assertEquals(new Integer(1), client.queryForObject("demo.count", "waf%"));
		ctx.close();
	}
}
