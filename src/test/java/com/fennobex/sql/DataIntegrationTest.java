/*
 * Runs the data utilities against a single H2 in-memory database, a Spring in-memory JNDI context
 * and an embedded ActiveMQ broker. naming binds them before any test and creates the tables
 * through SqlUtil, which reaches the database through those bindings. The database outlives each
 * test, so rows persist and each test uses its own ids.
 */
package com.fennobex.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.QueueConnectionFactory;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fennobex.util.CacheUtil;
import com.fennobex.util.FileUploadHelper;
import com.fennobex.util.JNDIUtil;
import com.fennobex.util.MessageQueue;
import com.fennobex.util.SqlUtil;
import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * The data utilities against H2, an in-memory JNDI context and an embedded ActiveMQ broker.
 */
public class DataIntegrationTest {
	private static JdbcDataSource dataSource = new JdbcDataSource();

	@BeforeClass
	public static void naming() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, even while no
		// connection is open.
		dataSource.setURL("jdbc:h2:mem:data;DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		// Activating the builder makes new InitialContext lookups in this JVM use the in-memory
		// context.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("java:comp/env/nstc/jdbc/WebData", dataSource);
		jndi.bind("jms/factory", new ActiveMQConnectionFactory("vm://test?broker.persistent=false&broker.useJmx=false"));
		jndi.bind("jms/queue", new ActiveMQQueue("q"));
		SqlUtil.execute("create table if not exists person (id int, name varchar(20), born varchar(30))");
		SqlUtil.execute("create table if not exists cal (d timestamp)");
	}

	@Test
	public void jdbcStatementsCursorsAndLoaders() throws Exception {
		// born is a varchar; the reads below parse it: "2024-01-02 03:04:05.0" gives that time,
		// getDate(2) drops the time, and "2024-02-03" gives midnight of 3 February (Calendar
		// months count from 0).
		new JDBCTemplate(dataSource).update("insert into person values (?, ?, ?)", new Object[] { new Integer(1), "ann", "2024-01-02 03:04:05.0" });
		// The JNDI name is given without the java:comp/env prefix under which it is bound.
		DataManager dm = new DataManager("nstc/jdbc/WebData");
		dm.execute("insert into person values (2, 'bob', '2024-02-03')");
		SQLResult r = dm.open("select name, born from person order by id");
		assertTrue(r.next());
		assertEquals(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTime(), r.getDateTime("born"));
		assertEquals(new GregorianCalendar(2024, 0, 2).getTime(), r.getDate(2));
		assertTrue(r.next());
		assertEquals(new GregorianCalendar(2024, 1, 3).getTime(), r.getCalendarTime("born").getTime());
		r.cleanup();
		Vector names = new DataManager(dataSource).getObjects("select name from person order by id", new SQLLoader() {
			public Object getObject(SQLResult row) throws Exception {
				return row.getString(1);
			}
		});
		assertEquals("[ann, bob]", names.toString());
		List rows = SqlUtil.query("select id, name from person where id = 2");
		// Map keys are column names as H2 reports them, in upper case.
		assertEquals("bob", ((Map) rows.get(0)).get("NAME"));
		assertEquals(1, SqlUtil.query(SqlUtil.getDataSource("java:comp/env/nstc/jdbc/WebData"), "select * from person where id = 1").size());
		// a statement on the caller's connection leaves it open, within the caller's transaction
		Connection own = dataSource.getConnection();
		// Autocommit is off, so the rollback below undoes the insert and the later query finds no
		// row with id 3.
		own.setAutoCommit(false);
		SqlUtil.executeSqlStatement(own, "insert into person values (3, 'cy', '2024-03-04')");
		own.rollback();
		own.close();
		assertEquals(0, SqlUtil.query("select * from person where id = 3").size());
	}

	@Test
	public void jndiFindsDataSourcesAndOtherObjects() {
		assertSame(dataSource, JNDIUtil.lookup("nstc/jdbc/WebData", DataSource.class));
		assertTrue(JNDIUtil.lookup("jms/factory", QueueConnectionFactory.class) instanceof ActiveMQConnectionFactory);
		// The test expects this properties file in the working directory after the lookups.
		assertTrue(new File("nstc.jndi.prop").isFile());
	}

	@Test
	public void queueSendsAndReceivesThroughTheBroker() throws Exception {
		MessageQueue q = new MessageQueue("jms/factory", "jms/queue");
		q.send(q.newTextMessage("ping"));
		// receive waits up to 5000 ms for the message.
		assertEquals("ping", ((TextMessage) q.receive(5000)).getText());
		q.close();
	}

	@Test
	public void localCacheStoresAndExpires() throws Exception {
		CacheUtil.clear();
		CacheUtil.add("a", "1");
		// "b" is given an expiry; the loop waits up to 4 s for it to vanish, and size must then
		// drop to 0 too.
		CacheUtil.add("b", "2", 1);
		assertEquals("1", CacheUtil.get("a"));
		assertEquals(2, CacheUtil.size());
		assertEquals("1", CacheUtil.remove("a"));
		assertNull(CacheUtil.get("a"));
		for (int i = 0; i < 40 && CacheUtil.get("b") != null; i++)
			Thread.sleep(100);
		assertNull(CacheUtil.get("b"));
		assertEquals(0, CacheUtil.size());
	}

	@Test
	public void sqlMapClientsKeepTheTimeOfDayOfCalendars() throws Exception {
		assertNotNull(SqlMapFactory.getInstance().getClient().getDataSource().getConnection());
		SqlMapFactory f = new SqlMapFactory();
		f.setResource("com/fennobex/sql/calendar-sqlmap-config.xml");
		SqlMapClient client = f.getClient();
		// Month 4 is May; the 07:08:09 time of day must survive the insert and query round trip.
		Calendar when = new GregorianCalendar(2024, 4, 6, 7, 8, 9);
		client.insert("put", when);
		assertEquals(when.getTime(), ((Calendar) client.queryForObject("get")).getTime());
	}

	/**
	 * Builds a multipart body with boundary XX: a title field "hello", then one file part named
	 * a.txt per content given.
	 */
	private MockHttpServletRequest multipart(String... fileContents) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		String body = "--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhello\r\n";
		for (int i = 0; i < fileContents.length; i++)
			body += "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
					+ fileContents[i] + "\r\n";
		body += "--XX--\r\n";
		request.setContentType("multipart/form-data; boundary=XX");
		request.setContent(body.getBytes());
		return request;
	}

	@Test
	public void uploadStoresFilesAndReportsAnOversizedRequest() throws Exception {
		FileUploadHelper h = new FileUploadHelper(multipart("data", "more"));
		h.setTempDir("target/upload-tmp");
		h.setFileDir("target/upload");
		h.setMaxSize(10000);
		h.parseRequest();
		assertEquals("hello", h.getParameters().get("title"));
		File stored = (File) h.getFileRs().get(0);
		// Stored files keep the .txt suffix, and getFileRs follows the order of the parts.
		assertTrue(stored.getName().endsWith(".txt"));
		assertEquals("data", org.apache.commons.io.FileUtils.readFileToString(stored));
		assertEquals("more", org.apache.commons.io.FileUtils.readFileToString((File) h.getFileRs().get(1)));
		FileUploadHelper big = new FileUploadHelper(multipart("0123456789"));
		big.setTempDir("target/upload-tmp");
		big.setFileDir("target/upload");
		// The whole request is larger than 50 bytes, so parsing fails with the size-limit
		// exception wrapped in a RuntimeException.
		big.setMaxSize(50);
		try {
			big.parseRequest();
			org.junit.Assert.fail();
		}
		catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException);
		}
	}
}
