package com.fennobex.sql;

import com.fennobex.Text;
import com.fennobex.util.JNDIUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;

/**
 * 封装JDBC的查询功能对象。
 * 改对象提供应用链接直接构建查询对象。
 */
public class SQLResult implements Serializable {

  /**
   * PrepareStatement Flag
   */
  public static boolean PREPARE_STATEMENT = true;
  /**
   * Static, so setting it changes string decoding for every instance.
   */
  public static String EnCoding = null;

  //根据编码重新编码数据
  private String getStringEncode(String s) {
    // A null or empty encoding returns the value unchanged.
    if (EnCoding == null || s == null) {
      return s;
    }
    if (EnCoding.length() < 1) {
      return s;
    }
    try {
      // Takes the bytes in EnCoding and decodes them with the platform default charset. An unknown
      // encoding name falls back to the original string.
      return new String(s.getBytes(EnCoding));
    } catch (UnsupportedEncodingException ex) {
    }
    return s;
  }

  protected Connection connection = null;
  protected Statement stmt = null;
  protected ResultSet rs = null;
  protected String sql = null;

  /**
   * 构建
   *
   * @param conn Connection
   * @param sql String
   * @throws SQLException
   */
  public SQLResult(Connection conn, String sql) throws SQLException {
    // The query runs right away. On failure the connection is closed and the SQL is added to the
    // message; the original exception is not chained.
    try {
      this.connection = conn;
      this.sql = sql;
      query();
    } catch (SQLException ex) {
      this.cleanup();
      throw new SQLException(ex.getMessage() + "\r\n" + sql);
    }
  }

  public SQLResult(DataSource ds, String sql) throws SQLException {
    // The connection obtained from ds belongs to this result and is closed by cleanup().
    this(ds.getConnection(), sql);
  }

  /**
   *
   * @param jndiName String
   * @param sql String
   * @throws SQLException
   */
  public SQLResult(String jndiName, String sql) throws SQLException {
    this((DataSource) JNDIUtil.lookup(jndiName, DataSource.class), sql);
  }

  protected void query() throws SQLException {
    // This static switch picks the statement type. Either way the SQL runs without bound
    // parameters.
    if (PREPARE_STATEMENT) {
      stmt = connection.prepareStatement(this.sql);
      PreparedStatement ps = (PreparedStatement) stmt;
      rs = ps.executeQuery();
    } else {
      stmt = connection.createStatement();
      rs = stmt.executeQuery(sql);
    }
  }

  /**
   * 获取查询结果集对象。
   *
   * @return ResultSet
   */
  public ResultSet getResultSet() {
    return this.rs;
  }

  /**
   * 调度到下一条。
   *
   * @return boolean 指示是否有查询结果。
   * @throws SQLException
   */
  public boolean next() throws SQLException {
    // The result set stays open until cleanup() is called.
    return this.rs.next();
  }

  /**
   * 获取字段值。
   *
   * @param index int 字段下标。
   * @return String
   * @throws SQLException
   */
  public String getString(int index) throws SQLException {
    return getStringEncode(rs.getString(index));
  }

  /**
   * 获取字段值。
   *
   * @param index String 字段名称。
   * @return String
   * @throws SQLException
   */
  public String getString(String index) throws SQLException {
    return getStringEncode(rs.getString(index));
  }

  /**
   * 获取字段值。
   *
   * @param index int
   * @return int
   * @throws SQLException
   */
  public int getInt(int index) throws SQLException {
    // By JDBC rules an SQL NULL reads as 0; getLong and getDouble behave the same way.
    return rs.getInt(index);
  }

  /**
   * 获取字段值。
   *
   * @param index String 字段名称。
   * @return int
   * @throws SQLException
   */
  public int getInt(String index) throws SQLException {
    return rs.getInt(index);
  }

  /**
   * 获取字段值。
   *
   * @param index int
   * @return long
   * @throws SQLException
   */
  public long getLong(int index) throws SQLException {
    return rs.getLong(index);
  }

  /**
   * 获取字段值。
   *
   * @param index String 字段名称。
   * @return long
   * @throws SQLException
   */
  public long getLong(String index) throws SQLException {
    return rs.getLong(index);
  }

  /**
   * 获取字段值。
   *
   * @param index int 字段下标。
   * @return double
   * @throws SQLException
   */
  public double getDouble(int index) throws SQLException {
    return rs.getDouble(index);
  }

  /**
   * 获取字段值。
   *
   * @param index String 字段名称。
   * @return double
   * @throws SQLException
   */
  public double getDouble(String index) throws SQLException {
    return rs.getDouble(index);
  }

  /**
   * 获取字段值。
   *
   * @param index int 字段下标。
   * @return Date
   * @throws SQLException
   */
  public Date getDate(int index) throws SQLException {
    // The column is read as text and parsed by Text, so the stored text must be in a format Text
    // accepts.
    return Text.getDate(rs.getString(index));
  }

  /**
   * 获取字段值。
   *
   * @param index String 字段名称。
   * @return Date
   * @throws SQLException
   */
  public Date getDate(String index) throws SQLException {
    return Text.getDate(rs.getString(index));
  }

  /**
   * 获取字段值日期对象。
   *
   * @param index int 字段下标。
   * @return java.util.Calendar
   * @throws SQLException
   */
  public Calendar getCalendar(int index) throws SQLException {
    return Text.getCalendar(rs.getString(index));
  }

  /**
   * 获取字段值日期对象。
   *
   * @param index String 字段名称。
   * @return java.util.Calendar
   * @throws SQLException
   */
  public Calendar getCalendar(String index) throws SQLException {
    return Text.getCalendar(rs.getString(index));
  }

  /**
   * 获取格式化的字段值日期对象。
   *
   * @param index int 字段下标。
   * @return java.util.Calendar
   * @throws SQLException
   */
  public Calendar getCalendarTime(int index) throws SQLException {
    return Text.getCalendarTime(rs.getString(index));
  }

  /**
   * 获取格式化的字段值日期对象。
   *
   * @param index String 字段名称。
   * @return java.util.Calendar
   * @throws SQLException
   */
  public Calendar getCalendarTime(String index) throws SQLException {
    return Text.getCalendarTime(rs.getString(index));
  }

  /**
   * 获取字段值日期对象。
   *
   * @param index int 字段下标。
   * @return Date
   * @throws SQLException
   */
  public Date getDateTime(int index) throws SQLException {
    return Text.getDateTime(rs.getString(index));
  }

  /**
   * 获取字段值日期对象。
   *
   * @param index String 字段名称。
   * @return Date
   * @throws SQLException
   */
  public Date getDateTime(String index) throws SQLException {
    return Text.getDateTime(rs.getString(index));
  }

  /**
   * 清除JDBC资源。
   */
  public void cleanup() {
    // Closes the result set, the statement and then the connection. Exceptions are swallowed.
    try {
      if (this.rs != null) {
        this.rs.close();
      }
      if (this.stmt != null) {
        this.stmt.close();
      }
      if (this.connection != null) {
        this.connection.close();
      }
    } catch (Exception ex) {
    }
  }

}
