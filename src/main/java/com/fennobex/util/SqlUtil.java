/*
 * JDBC helpers built on a DataSource found through JNDIUtil by name. The helpers without a
 * Connection parameter each open their own connection, from a fixed default JNDI name unless a
 * DataSource is given. They run one statement, close the result set, statement and connection in
 * finally, and rethrow SQLException as RuntimeException. executeSqlStatement instead leaves the
 * caller's connection open.
 */
package com.fennobex.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class SqlUtil {

	public static void executeSqlStatement(Connection conn, String sql)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.execute(sql);
		} catch (SQLException e) {
			// Adds the failing SQL after a CRLF so the statement text appears next to the driver's
			// message.
			throw new SQLException(e.getMessage() + "\r\n" + sql);
		} finally {
			// 连接由调用者传入, 由调用者关闭
			closeStmt(stmt);
		}
	}

	public static DataSource getDataSource(String jndiDataSourceName)
			throws SQLException {
		// A null or blank name only prints a warning; execution goes on to the lookup.
		if (jndiDataSourceName == null
				|| jndiDataSourceName.trim().equals("")) {
			System.out.println("数据源JNDI名称未配置正确！jndiDataSourceName is null");
		}
		DataSource ds = (DataSource) JNDIUtil.lookup(jndiDataSourceName,
				DataSource.class);

		// 如果jndiDataSourceName中包含java:comp/env/，则去掉试试
		if (ds == null
				&& jndiDataSourceName.toLowerCase().indexOf("java:comp/env/") != -1) {
			// The prefix test uses the lower-cased name, and a match strips the prefix; because
			// the original name still contains it, the next branch is skipped, so at most one
			// fallback lookup runs.
			ds = (DataSource) JNDIUtil.lookup(jndiDataSourceName.replaceAll(
					"java:comp/env/", ""), DataSource.class);
		}
		// 如果jndiDataSourceName中不包含java:comp/env/，则加上试试
		if (ds == null
				&& jndiDataSourceName.toLowerCase().indexOf("java:comp/env/") == -1) {
			// Example: a missing "jdbc/X" is retried as "java:comp/env/jdbc/X".
			ds = (DataSource) JNDIUtil.lookup("java:comp/env/"
					+ jndiDataSourceName, DataSource.class);
		}
		if (ds == null) {
			System.out.println("数据源JNDI名称未配置正确！jndiDataSourceName is "
					+ jndiDataSourceName);
		}
		// Null when every lookup failed, after the message above is printed.
		return ds;
	}

	public static Connection getConnection(String jndiDataSourceName)
			throws SQLException {
		DataSource ds = getDataSource(jndiDataSourceName);

		return ds.getConnection();
	}

	public static Connection getConnection() throws SQLException {
		return getConnection("java:comp/env/nstc/jdbc/WebData");
	}

	public static Object executeObject(String sql) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			// Reads only the first column of the first row; null comes back both for an empty
			// result and for an SQL NULL cell.
			if (rs.next()) {
				return rs.getObject(1);
			} else {
				return null;
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	public static String executeString(String sql) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			} else {
				return null;
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	public static boolean execute(String sql) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// True when the first result is a ResultSet, false for an update count or no result;
			// rs is never assigned, and closeRs skips null.
			return stmt.execute(sql);

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	public static List query(String sql) {
		return query(null, sql);
	}

	public static List query(DataSource ds, String sql) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		try {
			if (ds == null) {
				conn = getConnection();
			} else {
				conn = ds.getConnection();
			}
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();

			while (rs.next()) {
				int count = rs.getMetaData().getColumnCount();
				Map m = new HashMap();
				for (int i = 0; i < count; i++) {
					// JDBC columns are 1-based, hence i + 1; keys are column names in a HashMap,
					// so column order is lost and a repeated name keeps only its last value.
					String key = rs.getMetaData().getColumnName(i + 1);
					Object v = rs.getObject(key);
					if (v == null) {
						// A null value is looked up again under the upper-cased name; if that is
						// null too, null is stored under the original key.
						v = rs.getObject(key.toUpperCase());
					}
					m.put(key, v);
				}
				list.add(m);
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}

		return list;
	}

	public static List query(String sql, String[] keys) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();

			while (rs.next()) {
				Map m = new HashMap();
				// Reads only the given keys, and a key missing from the result set makes getObject
				// throw, which surfaces as a RuntimeException; null keys gives one empty map per
				// row.
				for (int i = 0; keys != null && i < keys.length; i++) {
					String key = keys[i];
					Object v = rs.getObject(key);
					if (v == null) {
						v = rs.getObject(key.toUpperCase());
					}
					m.put(key, v);
				}
				list.add(m);
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}

		return list;
	}

	/**
	 * Skips null; a close failure becomes an unchecked exception carrying the driver's message.
	 */
	public static void closeRs(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException se) {
			throw new RuntimeException("关闭rs失败" + se.getMessage());
		}
	}

	public static void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException se) {
			throw new RuntimeException("关闭stmt失败" + se.getMessage());
		}
	}

	public static void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException se) {
			throw new RuntimeException("关闭conn失败" + se.getMessage());
		}
	}

}
