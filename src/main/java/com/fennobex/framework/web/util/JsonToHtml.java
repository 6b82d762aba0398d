/*
 * Renders a JSON object as an HTML table string. The object must hold a "headerMapper" array of
 * column definitions and a "records" array of row objects. parseToHTML writes one header row of TH
 * cells, using each column's "value" and "width". It then writes one TR per record, with one TD
 * per column, and reads each cell from the record by the column's "dataIndex". Each column's
 * "dataType" sets the cell alignment and turns on money formatting. All text taken from the JSON
 * passes through escapeHtml before it is appended.
 */
package com.fennobex.framework.web.util;

import com.fennobex.framework.web.model.DataType;

import java.text.DecimalFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Json转换成HTML字符串工具类
 * 
 *
 */
public class JsonToHtml {
	/**
	 * 表格列头标识
	 */
	public static final String HEADER = "headerMapper";
	/**
	 * 表格记录标识
	 */
	public static final String RECORDS = "records";
	/**
	 * 表格列宽
	 */
	public static final String COLUMN_WIDTH = "width";
	/**
	 * 表格列头显示文本
	 */
	public static final String GRID_HEADER = "value";
	/**
	 * 列对应的记录字段
	 */
	public static final String DATA_INDEX = "dataIndex";
	/**
	 * 数据类型
	 */
	public static final String DATA_TYPE = "dataType";

	/**
	 * 默认列宽
	 */
	private static int DEFAULT_COLUMN_WIDTH = 100;
	
	/**
	 * Money values are grouped by thousands and given two decimals, e.g. 123456 becomes
	 * "123,456.00" and 1234.5 becomes "1,234.50". One per converter, since DecimalFormat is not
	 * thread-safe.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

	/**
	 * Json字符串转换成HTML字符串方法
	 * @param json
	 * @param title
	 *  
	 * @return
	 */
	public String parseToHTML(String json,String title) {
		JSONObject jsonObj = JSONObject.fromObject(json);

		JSONArray jsonHeader = jsonObj.getJSONArray(HEADER);
		JSONArray jsonRecords = jsonObj.getJSONArray(RECORDS);
 
		int cols = jsonHeader.size();
		int rows = jsonRecords.size(); 
		
		// An empty header or an empty record list returns null rather than an empty table, so
		// callers must expect null.
		if(cols == 0 || rows == 0) return null;
		
		String s = "";
		// The title attribute is added only for a non-blank title. Passing "" or null gives a bare
		// TABLE tag.
		if(title!=null && !"".equals(title.trim()))
			s = " title='" + escapeHtml(title) + "'";
		StringBuffer sb = new StringBuffer();
		sb.append("<TABLE")
			.append(s)
			.append(">\r\n")
			.append("<TBODY>\r\n");
		// Starting at -1 makes the first pass emit the header row. For example, rows = 2 gives
		// passes -1, 0 and 1, which is three TR elements.
		for(int i = -1; i < rows; i++)
		{ 
			sb.append("<TR>");
			for(int j = 0; j < cols; j++)
			{  
				String width = jsonHeader.getJSONObject(j).getString(
						COLUMN_WIDTH);
				// A missing or blank width falls back to the default, so each such cell gets
				// width='100'.
				if (width == null || "".equals(width.trim())) {
					width = "" + DEFAULT_COLUMN_WIDTH;
				}
				
				if(i == -1)
				{
					sb.append("<TH")
						.append(" width='")
						.append(escapeHtml(width)).append("'>");
					sb.append(escapeHtml(jsonHeader.getJSONObject(j).getString(
							GRID_HEADER)));
					sb.append("</TH>\r\n");
				}else{
					
					String align = "left";
					
					String dataType = jsonHeader.getJSONObject(j).getString(DATA_TYPE);
					// MONEY and NUMBER columns are right-aligned and DATE columns are centred.
					// Every other type, including an unrecognised or empty one, stays
					// left-aligned.
					DataType type = DataType.get(dataType);
					if(DataType.MONEY.equals(type)||DataType.NUMBER.equals(type)){
						align = "right";
					}else if(DataType.DATE.equals(type)){
						align = "center";
					}
					
					sb.append("<TD")
						.append(" width='")
						.append(escapeHtml(width)).append("'")
						.append(" align='")
						.append(align).append("'")
						.append(" dataType='")
						.append(escapeHtml(dataType)).append("'>");
					
					String key = jsonHeader.getJSONObject(j).getString(DATA_INDEX);
					// The cell value is looked up in record i under the column's dataIndex key.
					String value = jsonRecords.getJSONObject(i).getString(key);
					if(DataType.MONEY.equals(type)){
						// A money value that is not numeric makes Double.valueOf throw
						// NumberFormatException, which aborts the whole conversion.
						value = moneyFormat.format(Double.valueOf(value).doubleValue());
					}
					sb.append(escapeHtml(value));
					sb.append("</TD>\r\n");
				} 
			} 
			sb.append("</TR>\r\n"); 
		}
		sb.append("</TBODY>\r\n")
			.append("</TABLE>");
		
		return sb.toString();
	}

	/**
	 * Every attribute is written in single quotes, so the single quote is escaped along with &, <,
	 * > and the double quote. Otherwise a value could end the attribute early. A null input is
	 * returned as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Demonstration that prints the table built from a sample with five columns and two records.
	 * The balance 123456 is rendered as "123,456.00".
	 */
	public static void main(String[] args) {
		JsonToHtml jth=new JsonToHtml();		
		String json="{'headerMapper' :[{'dataIndex':'userId','value':'用户流水号',dataType:'number',width:60},{'dataIndex':'userNo','value':'用户编号',dataType:'',width:60},{'dataIndex':'userName','value':'用户姓名',dataType:'',width:60},{'dataIndex':'balance','value':'金额',dataType:'money',width:60},{'dataIndex':'sDate','value':'日期',dataType :'date',width:60}],'records':[{'userId':1,'userNo':'1111', 'userName':'wwww','balance':123456,'sDate':'2008-05-05'},{'userId':2,'userNo':'2222',  'userName':'qqqq','balance':123456,'sDate':'2009-06-05'}]}";
		System.out.println(jth.parseToHTML(json,""));
	}
}
