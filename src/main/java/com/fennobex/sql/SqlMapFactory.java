/*
 * Builds an iBATIS SqlMapClient from an XML config loaded as a classpath resource,
 * SqlMapConfig.xml by default. Each getClient call parses the resource again and returns a new
 * client. getInstance keeps the factory it creates on its first call.
 */
package com.fennobex.sql;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.fennobex.exception.SysException;

import java.io.Reader;

public class SqlMapFactory {
  private static SqlMapFactory instance = null;

  /**
   * 配置文件资源路径。
   */
  private String resource = "SqlMapConfig.xml";

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }

  public SqlMapFactory() {

  }

  public SqlMapClient getClient() {
    return loadClient();
  }

  /**
   *
   * @return SqlMapClient
   */
  private SqlMapClient loadClient() {
    try {
      Reader reader = Resources.getResourceAsReader(resource);
      try {
        return SqlMapClientBuilder.buildSqlMapClient(reader);
      } finally {
        // The reader is closed whether or not the build succeeds.
        reader.close();
      }
    } catch (Throwable e) {
      // Catching Throwable also wraps Errors, so callers only ever see SysException.
      throw new SysException("Error=" + e + ",message=" + e.getMessage(), e);
    }
  }
  /**
   *
   * @return SqlMapFactory
   */
  public static SqlMapFactory getInstance() {
    if (instance == null) {
      instance = new SqlMapFactory();
    }
    return instance;
  }
}
