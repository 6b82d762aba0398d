/*
 * Base for DAOs whose setDataSource stores the DataSource and builds a JDBCTemplate over it, which
 * getJt exposes; fetchObject reads a column from a list of row maps.
 */
package com.fennobex.sql;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class JdbcDAO implements DAO, Serializable {
  protected DataSource dataSource;
  protected JdbcTemplate jt;

  public JdbcDAO() {
  }

  public Object fetchObject(List list, int row, String fieldName) {
    int n = list.size();
    // An empty list, a row past the end, or a null row map gives null; for example, size 2 with
    // row 2 gives null.
    if (n >= 1 && row < n) {
      Map map = (Map) list.get(row);
      return map == null ? null:map.get(fieldName);
    } else {
      return null;
    }
  }

  public Object fetchObject(List list, String fieldName) {
    return fetchObject(list, 0, fieldName);
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  public JdbcTemplate getJt() {
    return jt;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
    // jt is rebuilt on each call, and getJt returns null until this has run.
    jt = new JDBCTemplate(this.dataSource);
  }
}
