package com.fennobex.sql;

import com.fennobex.util.SqlUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.DataSource;

/**
 *
 * <p>Title: MSP TEST</p>
 *
 * <p>Description: 管理数据库操作的便利类,也可以用于JavaBean</p>
 */
public class DataManager implements Serializable {

  public static boolean DEBUG = false;
  private String jndiName = "java:comp/env/nstc/jdbc/WebData";
  private Connection connection = null;
  private DataSource dataSource = null;
  private String driverClassName;
  private String url;

  public DataManager() {
  }

  /**
   * With jndiName cleared, getConnection returns c as given unless a driver, URL or data source is
   * also set.
   */
  public DataManager(Connection c) {
    this.setConnection(c);
    jndiName = null;
  }

  /**
   * 应用JNDI引用数据源构建连接。
   * @param jndiName 数据源名
   */
  public DataManager(String jndiName) {
    // A null or empty name keeps the default JNDI name.
    if (jndiName != null && jndiName.length() > 0) {
      this.jndiName = jndiName;
    }
  }

  public DataManager(DataSource ds) {
    this.dataSource = ds;
  }

  /**
   * 通过驱动类名和Url构建数据库连接。
   * @param driverClassName String
   * @param url String
   */
  public void setConnection(String driverClassName, String url) {
    // jndiName is cleared because a JNDI lookup in getConnection would otherwise replace the
    // driver connection.
    jndiName = null;
    this.driverClassName = driverClassName;
    this.url = url;
  }

  /**
   * 设置JNDI数据源名称。<see>setDataSource(DataSource ds)</see>
   * 应用JNDI引用数据源构建连接。
   * @param name JNDI数据源名称
   */
  public void setDataSourceName(String name) {
    this.jndiName = name;
  }

  public DataSource getDataSource(){
    return this.dataSource;
  }
  /**
   * 设置数据源对象。
   * @param dataSource DataSource
   */
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public String getDataSourceName(){
    return this.jndiName;
  }

  public void setConnection(Connection c){
    this.connection = c;
  }

  /**
   * 获取连接对象。
   * 数据源对象优先，其次是JNDI数据源，再次是驱动连接或已设置的连接。
   * @return Connection
   * @throws SQLException Connection Error
   */
  public Connection getConnection() throws SQLException {
    // The order is data source, then JNDI, then driver/URL, then the set connection; the driver
    // connection is opened only when neither a data source nor a JNDI name is set.
    Connection ret = connection;
    if(driverClassName != null && url != null && dataSource == null && jndiName == null){
      try {
        // Loading the class registers the JDBC driver. A missing class becomes an SQLException
        // that keeps only the message.
        Class.forName(driverClassName);
        ret = DriverManager.getConnection(url);
      } catch (ClassNotFoundException e) {
        throw new SQLException(e.getMessage());
      }
    }
    if(dataSource != null){
      ret = dataSource.getConnection();
    }else if(jndiName != null){
      ret = SqlUtil.getConnection(this.jndiName);
    }
    return ret;
  }

  /**
   * 执行一段SQL语句。
   * @param sql 要执行的SQL。
   * @throws SQLException error.
   */
  public void execute(String sql) throws SQLException {
    Connection conn = null;
    try {
      if (DataManager.DEBUG) {
        System.out.println(sql);
      }
      conn = this.getConnection();
      SqlUtil.executeSqlStatement(conn, sql);
    } catch (SQLException ex) {
      throw filtSQLException(ex);
    } finally {
      // This closes whatever getConnection returned, including a connection passed in by the
      // caller.
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * 执行SQL语句并返回SQLResult查询结果集对象。
   * @param sql 要执行的SQL。
   * @throws SQLException error.
   * @return SQLResult
   */
  public SQLResult open(String sql) throws SQLException {
    try {
      if (DataManager.DEBUG) {
        System.out.println(sql);
      }
      // The SQLResult owns this connection; it is closed only by cleanup() on the result.
      return new SQLResult(this.getConnection(), sql);
    } catch (SQLException ex) {
      throw filtSQLException(ex);
    }
  }

  /**
   * 使用SQLLoader将查询结果逐行构建为对象。
   * @param sql String
   * @param loader SQLLoader
   * @throws Exception
   * @return Vector
   */
  public Vector getObjects(String sql, SQLLoader loader) throws Exception {
    Vector v = new Vector();
    SQLResult r = null;
    try {
      r = this.open(sql);
      // cleanup() in finally closes the connection even if the loader throws.
      while(r.next()){
        v.add(loader.getObject(r));
      }
    } finally {
      if (r != null) {
        r.cleanup();
      }
    }
    return v;
  }

  //过滤SQL格式化错误。
  //提取错误信息中{{与}}之间的文本。
  //@param e : SQLException
  protected SQLException filtSQLException(SQLException e) {
    String startMark = "{{";
    String endMark = "}}";
    String msg = e.getMessage();
    // Only when both markers are present is the text between them used: "ORA-1: {{no funds}} x"
    // becomes "no funds". Otherwise the original exception is returned unchanged.
    int loc1 = msg.indexOf(startMark);
    int loc2 = msg.indexOf(endMark, loc1);
    if (loc1 >= 0 && loc2 > 0) {
      String msgText = msg.substring(loc1 + startMark.length(), loc2);
      return new SQLException(msgText);
    }
    return e;
  }
}
