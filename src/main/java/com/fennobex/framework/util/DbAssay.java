/*
 * Opens one connection from a DataSource to read the database product name and version, closing
 * any connection it opened.
 */
package com.fennobex.framework.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

/**<pre>
 * 数据库辨析类
 * </pre>
 */
public class DbAssay {
	
	public static final String ORACLE= "ORACLE";
	public static final String SQLSERVER= "Microsoft SQL Server";
	
	/**
	 * 获得数据源的数据库信息【数据库名称，数据库版本】
	 * 
	 * @param ds
	 * @return String[]:数据库名称和版本
	 */
	public static String[] getDatabaseMetaData(DataSource ds){
		DatabaseMetaData dmd= null;
		Connection conn= null;
		// The result always has two slots; if reading fails the stack trace is printed and
		// unfilled slots stay null instead of an exception reaching the caller.
		String[] rs= new String[2];
		try {
			conn= ds.getConnection();
			dmd= conn.getMetaData();
			rs[0]= dmd.getDatabaseProductName();
			rs[1]= dmd.getDatabaseProductVersion();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return rs;
	}

}
