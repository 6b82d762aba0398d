/*
 * Spring JdbcTemplate built from a DataSource and marked Serializable; JdbcDAO.setDataSource
 * creates one.
 */
package com.fennobex.sql;

import java.io.Serializable;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 可序列化的JdbcTemplate。
 */
public class JDBCTemplate extends JdbcTemplate implements Serializable{

  public JDBCTemplate(DataSource dataSource){
    super(dataSource);
  }
}
