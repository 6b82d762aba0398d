package com.fennobex.sql;

/**
 * <p>Title: MSP TEST</p>
 *
 * <p>Description: 用于从一个查询结果集对象中构建一组Java Bean</p>
 */
public interface SQLLoader {
  /**
   * Called once per row, with the cursor already moved onto that row.
   */
  public Object getObject(SQLResult r) throws Exception;
}
