/*
 * Rejects request input that contains characters or fragments outside configured lists. At class
 * load it reads the XssChecker.res resource, filling a general white list and black list plus a
 * separate pair for the raw query string. checkRequest tests every parameter value against the
 * general lists and then the query string against the URL lists. A value passes only if each
 * character is an ASCII letter or digit, a space, a white-listed entry or a multi-byte GBK
 * character, and no black-list entry occurs in it, ignoring case.
 */
package com.fennobex.web.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class XssChecker {
	private static Set whiteList = new HashSet();//白名单字符列表,英文字符为默认加载项,汉字为UNCODE码表示
	private static Set blackList = new HashSet();//黑名单字符列表,具体恶意代码或字符串
	private static Set urlBlackList = new HashSet();//具体恶意代码或字符串,只对URL后面的进行检查
	private static Set urlWhiteList = new HashSet();//白名单字符列表,英文字符为默认加载项,汉字为UNCODE码表示,只对URL后面的进行检查
	static{
		try {
			// If loading fails, for example because the resource is absent, the error is only
			// printed and the lists stay as far as they got. Checks then allow only letters,
			// digits, spaces and multi-byte GBK characters.
			loadConfig();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("系统无法启动，关键资源文件加载失败");
		}
	}
	/**
	 * 加载配置文件
	 * @return
	 * @throws IOException 
	 */
	private static List readLineFile() throws IOException {
		List list = new ArrayList();
		// The resource is looked up next to this class in its package and read with the platform
		// default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(XssChecker.class.getResourceAsStream("XssChecker.res")));
		String temp = null;
		while((temp=in.readLine())!=null){
			list.add(temp);
		}
		in.close();
		return list;
	}
	private static void loadConfig() throws IOException{
		List lines = readLineFile();
		for(int i=0;i<lines.size();i++){
			String line = lines.get(i).toString();
			// Each line is matched by its prefix. Lines with no known prefix are ignored, and
			// repeated prefixes add to the same set.
			if(line.startsWith("whiteList=")){
				whiteList.addAll(getStrList(line,"whiteList="));
				// The comma is added by hand because the split below uses it as the separator and
				// can never return it as an entry.
				whiteList.add(",");
			}else if(line.startsWith("blackList=")){
				blackList.addAll(getStrList(line,"blackList="));
			}else if(line.startsWith("urlWhiteList=")){
				urlWhiteList.addAll(getStrList(line,"urlWhiteList="));
				urlWhiteList.add(",");
			}else if(line.startsWith("urlBlackList=")){
				urlBlackList.addAll(getStrList(line,"urlBlackList="));
			}
		}
		if(whiteList==null){
			throw new RuntimeException("配置文件格式不合法,无法解析。");		
		}
	}
	private static List getStrList(String line,String start) {
		String temp = line.substring(start.length());
		// Trailing empty pieces are dropped by split. Empty pieces in the middle stay, and
		// checkString skips blank entries.
		return Arrays.asList(temp.split(","));
	}
	/**
	 * 对于所有非白名单中的字符及非黑名单中的恶意代码统一作为非法字符拒绝
	 * 对于HTTP请求另外检查查询字符串
	 * @param request
	 * @return
	 */
	public boolean checkRequest(ServletRequest request){
		Enumeration enums = request.getParameterNames();
		while(enums.hasMoreElements()){
			String key = (String) enums.nextElement();
			// getParameter returns only the first value. The loop below covers the others when a
			// name is repeated.
			String value = request.getParameter(key);
			if(!checkParameter(value,whiteList,blackList)){
				return false;
			}
			String[] values = request.getParameterValues(key);
			if(values!=null&&values.length!=1){
				//防止自动拆分
				for(int i=0;i<values.length;i++){
					if(!checkParameter(values[i],whiteList,blackList)){
						return false;
					}
				}
			}
		}
		if(request instanceof HttpServletRequest){
			// The query string is checked in its raw form, so the URL lists must allow characters
			// such as '%', '=' and '&' that appear in encoded queries.
			String query = ((HttpServletRequest)request).getQueryString();
			if(query==null) return true;
			return checkParameter(query,urlWhiteList,urlBlackList);
		}
		return true;
	}
	/**
	 * 对于非白名单中的字符及非黑名单中的恶意代码统一作为非法字符拒绝
	 * @param value
	 * @param theWhiteList
	 * @param theBlackList
	 * @return
	 */
	public boolean checkParameter(String value,Set theWhiteList,Set theBlackList) {
		try{
			// Null, empty or all-blank values are accepted without further checks.
			if(value==null||value.trim().length()==0) return true;
			char[] chars = value.toCharArray();
			for(int i=0;i<chars.length;i++){
				if(!checkChar(chars[i],theWhiteList)){
					return false;
				}
			}
			return checkString(value,theBlackList);
		}catch(Exception e){
			return false;
		}
	}
	public boolean checkParameter(String value){
		return checkParameter(value,whiteList,blackList);
	}
	/**
	 * 检查字符串是否合法
	 * @param str
	 * @return
	 */
	private boolean checkString(String str,Set theBlackList) {
		for(Iterator iterator = theBlackList.iterator();iterator.hasNext();){
			String key = (String) iterator.next();
			if(key.trim().length()==0) continue;
			// Both sides are lower-cased, so an entry "script" rejects "JavaScript:" as well as
			// "script".
			if(str.toLowerCase().indexOf(key.toLowerCase())>=0) return false;
		}
		return true;
	}
	
	/**
	 * 检查单个字符是否合法
	 * @param c
	 * @return
	 * @throws UnsupportedEncodingException
	 */

	private boolean checkChar(char c,Set theWhiteList) throws UnsupportedEncodingException {
		String str =c+"";
		if(isNumOrLetters(c)) return true;//支持的数字，英文
		if(theWhiteList.contains(str)) return true;//自定义字符
		// A character whose GBK encoding takes more than one byte passes. For example, '汉' takes
		// two bytes and passes, while '<' takes one and passes only if it is white-listed.
		if(str.getBytes("GBK").length>1) return true;//汉字
		return false;
	}
	/**
	 * 检查是否是数字，英文或空格
	 * @param c
	 * @return
	 */
	private boolean isNumOrLetters(char temp) {
		int c = temp;
		// Compares code points: 97–122 covers 'a'–'z', 65–90 covers 'A'–'Z', 48–57 covers '0'–'9',
		// and 32 is the space.
		if(c>=97&&c<=122) return true;//小写英文字符
		if(c>=65&&c<=90) return true;//大写英文字符
		if(c>=48&&c<=57) return true;//数字
		if(c==32) return true;//是否为空格
		return false;
	}
	/**
	 * 得到一个随机字母字符串
	 * @param length
	 * @return
	 */
	private static String getRandomString(int length){
		// The base includes a space, so the random test strings also exercise the space rule.
		String base="abcdefghij klmnopqrstuvwxyz0123456789";
		Random random=new Random();
		
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<length;i++){
			int number=random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		// Prints the code points of the boundary characters that isNumOrLetters compares against.
		System.out.println((int)' ');
		System.out.println((int)'a');
		System.out.println((int)'z');
		System.out.println((int)'A');
		System.out.println((int)'Z');
		System.out.println((int)'0');
		System.out.println((int)'9');
		System.out.println("汉".getBytes("GBK").length);
		System.out.println("Z".getBytes("GBK").length);
		System.out.println("+".getBytes("GBK").length);
		System.out.println("＋".getBytes("GBK").length);
		System.out.println("u003c".getBytes("GBK").length);
		// Runs sample characters and strings against the loaded lists, then times 1000 random
		// strings of 100 characters each.
		XssChecker xc = new XssChecker();
		System.out.println(xc.checkChar('a',whiteList));
		System.out.println(xc.checkChar('1',whiteList));
		System.out.println(xc.checkChar('汉',whiteList));
		System.out.println(xc.checkChar('<',whiteList));
		System.out.println(xc.checkString("测试<",blackList));
		System.out.println(xc.checkString("测试u003c",blackList));
		System.out.println(xc.checkString("测试javascript",blackList));
		int size=1000;
		List list = new ArrayList();
		for(int i=0;i<size;i++){
			list.add(getRandomString(100));
		}
		long start = System.currentTimeMillis();
		for(int i=0;i<size;i++){
			String str = (String)list.get(i);
			// The result is discarded, so only the elapsed time is measured.
			xc.checkParameter(str,whiteList,blackList);
		}
		long end = System.currentTimeMillis();
		System.out.println(size+"个长度为100的变量耗时"+(end-start)+"毫秒");
	}
}
