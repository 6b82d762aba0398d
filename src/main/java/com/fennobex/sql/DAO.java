/*
 * Contract for objects that take and expose a JDBC DataSource.
 */
package com.fennobex.sql;

import javax.sql.DataSource;

public interface DAO {
  public void setDataSource(DataSource dataSource);
  public DataSource getDataSource();
}
