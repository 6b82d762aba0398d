/*
 * Writes one audit row per call to the wflog table through the jt template inherited from JdbcDAO.
 * Each row holds the user id, number and name from the Profile. The quoted "UID" column name keeps
 * its exact case in the SQL.
 */
package com.fennobex.web.security;

import com.fennobex.sql.JdbcDAO;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.security.LogWriter;
import com.fennobex.waf.security.Profile;

import java.io.Serializable;

/**
 * 日志类
 * 数据库日志，使用默认表：wflog
 *
 */
public class ECMLogger extends JdbcDAO implements LogWriter, Serializable {

	public void log(Profile user, Event event, String msg) {
		String insertSql = "insert into wflog (\"UID\",uno,username,logmsg,event,eventmemo) "
				+ "values(?,?,?,?,?,?)";
		// The event's class name fills the event column and its toString the memo column.
		Object[] args = new Object[] { new Integer(user.getUserId()), user
				.getUserNo(), user.getUserName(), msg,
				event.getClass().getName(), event.toString() };

		jt.update(insertSql, args);
	}

	public void log(Profile user, String msg) {
		String insertSql = "insert into wflog (\"UID\",uno,username,logmsg,event,eventmemo) "
				+ "values(?,?,?,?,?,?)";
		// With no event, the event column gets an empty string and the memo repeats the message.
		Object[] args = new Object[] { new Integer(user.getUserId()), user.getUserNo(),
				user.getUserName(), msg, "", msg };
		jt.update(insertSql, args);
	}
}
