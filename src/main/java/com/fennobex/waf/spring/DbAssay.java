/*
 * Reads the database product name and version through a DataSource, opening one connection and
 * closing it in the finally block.
 */
package com.fennobex.waf.spring;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DbAssay {
    
    public static final String ORACLE = "ORACLE";                        
    public static final String SQLSERVER = "Microsoft SQL Server";
    
	/**
	 * @param ds
	 * @return { databaseProductName, databaseProductVersion }
	 */
	public static String[] getDatabaseMetaData(DataSource ds) {
		DatabaseMetaData dmd = null;
		Connection conn = null;
		String[] rs = new String[2];
		try {
			conn = ds.getConnection();
			dmd = conn.getMetaData();
			rs[0] = dmd.getDatabaseProductName();
			rs[1] = dmd.getDatabaseProductVersion();
			
		} catch (SQLException e) {
			// On failure the error is printed and the array comes back with null in the slots not
			// yet read.
			e.printStackTrace();
		}finally{
			if(conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return rs;
	}
}
