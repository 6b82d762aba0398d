/*
 * Converts between SQL timestamp columns and java.util.Calendar values for iBATIS type handling.
 * Reads try the driver's timestamp first and otherwise parse the column's string through valueOf.
 * Writes turn a Calendar into a Timestamp.
 */
package com.fennobex.sql.sqlmap.mssql;

import com.ibatis.sqlmap.client.SqlMapException;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;
import com.fennobex.util.DateUtil;
import com.fennobex.util.TextFormat;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CalendarHandlerCallback implements TypeHandlerCallback {
	public Object getResult(ResultGetter getter) throws SQLException {
		if(getter==null)
			return null;
		// If getTimestamp throws anything, the column is read again as a string and parsed, so a
		// text column still yields a Calendar.
		try{
			Date d = getter.getTimestamp();
			if(d!=null){
				Calendar ret = Calendar.getInstance();
				ret.setTimeInMillis(d.getTime());
				return ret;
			}else{
				return valueOf(getter.getString());
			}
		}catch(Throwable e){
			return valueOf(getter.getString());
		}
	}

	public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
		if (parameter == null) {
			setter.setNull(Types.DATE);	
		} else {
			Calendar cl = (Calendar) parameter;
			// Only the instant in milliseconds is kept, and the Calendar's time zone is not passed
			// to the setter.
			Timestamp sd = new Timestamp(cl.getTime().getTime());
			setter.setTimestamp(sd);
		}
	}

	public Object valueOf(String s) {
		try {
			if (s == null) {// 为空
				return null;
			}
			// The four patterns cover whole seconds and one to three fraction digits. A
			// ParseException from DateUtil.parseDate is rethrown as SqlMapException.
			String p[] = new String[] { "yyyy-MM-dd HH:mm:ss.SSS",
					"yyyy-MM-dd HH:mm:ss.SS", "yyyy-MM-dd HH:mm:ss.S",
					"yyyy-MM-dd HH:mm:ss" };
			Date date = DateUtil.parseDate(s, p);
			return TextFormat.getCalendar(date);
		} catch (ParseException e) {
			throw new SqlMapException(
					"Error parsing default null value date.  Format must be 'yyyy-MM-dd HH:mm:ss.SSS'. Cause: "
							+ e);
		}

	}
}
