/*
 * Issues single-use form tokens kept in the session and checks them when a request comes back. A
 * token is the MD5 digest of user number, session id and current millis, Base64-encoded with '='
 * and '+' turned into '_' and '/' into '@', and added to the session set "HackToken".
 * buildHackTokenHiddenInput and buildHackTokenStr wrap one token as a hidden "_S" field or an
 * "_S=" query pair, and buildHackTokens issues 100 at once. validateHackToken removes the
 * submitted "_S" value from the set, and checkHackToken throws when that fails.
 */
package com.fennobex.waf.util;

import com.fennobex.util.Base64;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class HackTokenUtil {
	public static String buildHackTokenHiddenInput(HttpServletRequest request){
		return "<input type=\"hidden\" name=\"_S\" value=\"" + buildHackToken(request) + "\">";
	}
	
	public static String buildHackTokenStr(HttpServletRequest request){
		return "_S=" + buildHackToken(request);
	}

	public static String buildHackToken(HttpServletRequest request){
		String userNo = WafUtil.getCurrentUser(request).getUserNo();
		String sid = request.getSession().getId();
		// Two calls for the same user and session within one millisecond yield the same token,
		// which the set stores once.
		String time = System.currentTimeMillis() + "";
		String mk = userNo + "|" + sid + "|" + time;

		mk = encode(mk);
		
		Set m = getHackTokenList(request);
		m.add(mk);
		
		return mk;
	}

	public static String buildHackTokens(HttpServletRequest request){
		String userNo = WafUtil.getCurrentUser(request).getUserNo();
		String sid = request.getSession().getId();
		long time = System.currentTimeMillis();
		String ret = "";
		for(int i=0;i<100;i++){
			// The "B" prefix and time+i make 100 different digest inputs from a single clock
			// reading.
			String mk = "B" + userNo + "|" + sid + "|" + (time + i);
			mk = encode(mk).replaceAll("\\+", "_").replaceAll("/", "@");
			
			Set m = getHackTokenList(request);
			m.add(mk);
			
			// Builds a JavaScript-style list such as ",'a','b'"; substring(1) then drops the
			// leading comma, giving "'a','b'".
			ret = ret + ",'" + mk + "'";
		}
		
		return ret.substring(1);
	}
	
	public static boolean validateHackToken(HttpServletRequest request){
		String token = request.getParameter("_S");
		Set m = getHackTokenList(request);
		
		// 令牌只能使用一次
		if (m.remove(token)) {
			// Removing the token makes it single use, also for two requests at once. A missing or
			// unknown _S returns false.
			return true;
		}
		
		return false;
	}
	
	public static void checkHackToken(HttpServletRequest request) {
		if(!validateHackToken(request)) {
			throw new RuntimeException("系统检测此请求涉及非法入侵！");
		}
	}
	
	
	/**
	 * The set is created on first use and written back to the session on every call; entries leave
	 * it only through validateHackToken.
	 */
	private static Set getHackTokenList(HttpServletRequest request){
		Set m = (Set) request.getSession().getAttribute("HackToken");
		if(m==null){
			m = Collections.synchronizedSet(new HashSet());
		}
		request.getSession().setAttribute("HackToken", m);
		
		return m;
	}
	
	private static String encode(String text) {
		try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on it.
			byte[] s = md.digest(text.getBytes());
			
			String ret = Base64.getEncodeString(s);
			
			ret = ret.replaceAll("\\=", "_");
			ret = ret.replaceAll("\\+", "_");
			ret = ret.replaceAll("\\/", "@");

			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
			// If hashing fails, the plain input string is returned as the token.
			return text;
		}
	}
	
	public static void main(String[] args) {
		System.out.println("1=2".replaceAll("\\=", "_"));
		System.out.println("1+2".replaceAll("\\+", "@"));
		System.out.println("1/2".replaceAll("\\/", "@"));
		System.out.println(encode("x但是是地方测试12312dssfd"));
	}
}
