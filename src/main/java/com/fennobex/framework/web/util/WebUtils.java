/*
 * Static helpers for servlet applications that work alongside a central portal application found
 * through WebgateContext. They read request parameters, headers and the client IP, and they build
 * portal URLs from the portal's context path. Login state (global session id, user profile,
 * context path) is kept in the HttpSession and mirrored into two cookies whose values pass through
 * encrypt and come back through decryption. Partner applications live in one map that is stored on
 * the portal's own ServletContext, reached through getWebgateServletContext. Signing helpers and
 * the certificate reader are created by reflection and cached in ServletContext attributes or
 * system properties.
 */
package com.fennobex.framework.web.util;

import com.fennobex.cert.CertProvider;
import com.fennobex.cert.CertReader;
import com.fennobex.exception.SysException;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.util.ThreadResources;
import com.fennobex.framework.util.transition.UUID;
import com.fennobex.framework.web.SessionContext;
import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.model.Navigator;
import com.fennobex.framework.web.model.NavigatorItem;
import com.fennobex.framework.web.model.Partner;
import com.fennobex.framework.web.security.MD5;
import com.fennobex.framework.web.xml.NavigatorReader;
import com.fennobex.framework.web.xml.dom4j.NavigatorReaderImpl;
import com.fennobex.security.SignBuilder;
import com.fennobex.security.SignVerifier;
import com.fennobex.util.Base64;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;

/**
 * WEB通用工具类
 */
public final class WebUtils {
		
	/**
	 * Context init-parameter name whose value is the navigator XML resource path read by
	 * createPartner.
	 */
	private static final String NAVIGATOR_FILE = "NavigatorFile";
	
	//用于存放sessionid的key
	private static final String SK_GLOBAL_SESSION_ID = "SK_GL_SID";
	
	/**
	 * saveProfile stores the same Profile under this key and SK_FWK_PROFILE; getProfile(session)
	 * reads SK_FWK_PROFILE first.
	 */
	public static final String SK_PROFILE = "SK_PROFILE";
	
	public static final String SK_FWK_PROFILE = "SK_FWK_PROFILE";
	
	/**
	 * ServletContext attribute key for the partner map; savePartnerMap and getPartnerMap resolve
	 * the portal's context before using it, so all applications share one map.
	 */
	private static final String SK_PARTNER_MAP = "SK_PARTNER_MAP";

	//用于存放会话信息的cookie名
	private static final String CK_GLOBAL_SESSION_ID = "A";
	
	//用于存放session id的cookie名
	private static final String CK_SESSION_ID = "B";
	
	/**
	 * This and the following URL suffixes are appended to the portal context path, for example
	 * "/portal" gives "/portal/index.jsp".
	 */
	private static final String INDEX_JSP = "/index.jsp";
	
	private static final String LOGIN_URL = "/login.do";
	
	private static final String LOGIN_JSP = "/login.jsp";
	
	private static final String LOGOUT_URL = "/logout.do";
	
	private static final String NOTIFY_URL = "/_notify_.do";
	
	//管理员列表
	private static final List MANAGER_List = Arrays.asList( new String[]{} );
	
	//用于存放request contextPath信息的key
	private static final String SK_CONTEXT_PATH = "SK_CONTEXT_PATH";

	//错误信息
	public static final String ERROR_MSG = "ERROR_MSG";
	
	//打印列表的KEY
	public static final String PRINT_KEY ="PRINT_KEY";
	
	//打印队列
	public static final String PRINT_QUEUE = "PRINT_QUEUE";
	
	//请求短信状态的APP SID
	public static final String APP_SID_KEY = "APP_SID_KEY";
	
	//打印工作项在缓存中的条数
	public static final int PRINT_CACHE_COUNT = 5;
		
	//多少分钟后缓存中未打印的工作项返回数据库,单位毫秒
	public static final int PRINT_TIMEOUT = 1800*1000;
	
	//报表打印相对路径
	public static final String REPORT_PATH="report";
	
	public static final String LOGIN_TOKEN = "LoginToken";
	
	//WEBUI应用的contextPath
	public static final String WEBUI_CONTEXT_PATH = "/WEBUI";
	
	public static final String SK_CERT_READER_KEY = "SK_CERT_READER_KEY";
	
	public static final String SK_SIGN_BUILDER = "SK_SIGN_BUILDER";
	
	public static final String SK_SIGN_VERIFER = "SK_SIGN_VERIFER";
	
	//签名提供者的类名
	public static String SIGN_PROVIDER_NAME = "com.fennobex.security.SignProvider";
		
	//同APPFRAME 对WEB状态码扩充
	//错误提示页面的状态码
	public static final int ERROR_STATE_CODE = 599;
	
	//请求状态码，用于错误页面重定向
	public static final int EXCEPTION_STATE_CODE = 598;
	
	/**
	 * Relative to the web application root, with no leading slash.
	 */
	public static final String JS_PATH = "WEB-INF/js";
	
	public static final String COMMON_JS_PATH = "WEB-INF/js/common";

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private WebUtils() {
		super();
	}
	
	/**
	 * 获取Request中的所有参数
	 * @param request HttpServletRequest
	 * @return
	 */
	public static Map getRequestMap( HttpServletRequest request ){
		// Builds a plain map of request parameters in which a single-valued key maps to a String
		// and a multi-valued key maps to the whole String array.
		Map map = new HashMap();
		Enumeration enums = request.getParameterNames();
		
		String key, value;
		String[] values;
		while( enums.hasMoreElements() ){
			key = (String) enums.nextElement();
			value = request.getParameter( key );
			values = request.getParameterValues( key );
			
			// Example: with "?a=1&a=2&b=3", "a" maps to {"1","2"} and "b" maps to "3"; a key whose
			// value is null is left out.
			if( values != null && values.length > 1 ){
				map.put( key, values );
			} else if( value != null ) {
				map.put( key, value );
			}
		}
		
		return map;
	}
	
	/**
	 * 是否是响应通知信息的请求
	 * @param request
	 * @return
	 */
	public static boolean isNotifyRequestByUrl( HttpServletRequest request ){
		// Exact match: getRequestURI has no query string, so for context "/app" only
		// "/app/_notify_.do" matches, and a longer path does not.
		return request.getRequestURI().equals( request.getContextPath() + NOTIFY_URL );
	}
	
	/**
	 * 判断请求消息是否为调试消息
	 * @param request
	 * @return
	 */
	public static boolean isDebugUrl(HttpServletRequest request){
		// Prefix match, so every path below "/app/debug/" counts as a debug request.
		return request.getRequestURI().startsWith( request.getContextPath() + "/debug/" );
	}
	
	/**
	 * 获取WEBGATE应用的contextPath
	 * @param servletContext ServletContext
	 * @return String
	 * 当WEBGATE失败时，返回null,此时则系统没有采用集中门户模式
	 */
	public static String getWebgateContextPath( ServletContext servletContext ){
	    // The argument is not read; the result depends only on the WebgateContext singleton, and
	    // null means no portal is configured.
	    return WebgateContext.getInstance() == null ? null : WebgateContext.getInstance().getContextPath();
	}
	
	/**
	 * 获取SessionId
	 * @param session HttpSession
	 * @return String
	 */
	public static String getGlobalSessionId( HttpSession session ){
		return ( String ) session.getAttribute( SK_GLOBAL_SESSION_ID );
	}
	
	/**
	 * 将WEB应用的contextPath存入session中
	 * @param request HttpServletRequest
	 */
	public static void makeContextPath( HttpServletRequest request ){
		// Must run before getContextPath(session) or getSessionId(session), which read this
		// attribute and would otherwise get null.
		request.getSession().setAttribute( SK_CONTEXT_PATH, request.getContextPath() );
	}
	
	/**
	 * 获取WEB应用的contextPath
	 * @param session HttpSession
	 * @return String
	 */
	public static String getContextPath( HttpSession session ){
		return ( String ) session.getAttribute( SK_CONTEXT_PATH );
	}
	
	//返回web.xml的URL，出错时返回空串
	static public String getServletPath(ServletContext context){
		// Any failure gives "", including a missing web.xml, where getResource returns null and
		// toString throws inside the try.
		String servletPath="";
		try {
			String webXml="/WEB-INF/web.xml";
			URL u = context.getResource(webXml);
			servletPath=u.toString();
		} catch (Exception e) {
			e.printStackTrace();
			servletPath="";
		}
		return servletPath;
	}
	
	/**
	 * 如果当前应用是WEBGATE应用则转发到登陆页面，否则重定向到登出URL
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void redirectIndex( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
		ServletContext servletContext = request.getSession().getServletContext();
		// When no portal exists the comparison is against null and is false, so control reaches
		// the redirect branch, where getLogoutUrl also returns null and no response is sent.
		if( request.getContextPath().equals( getWebgateContextPath( servletContext ) ) ){
			request.getRequestDispatcher( LOGIN_JSP ).forward( request, response );
		} else {
			String url = getLogoutUrl( servletContext );
			if( url != null) response.sendRedirect( url );
		}
	}
	
	/**
	 * 判断该类所在的WEB应用是否是集中门户的WEBGATE应用
	 * @param servletContext ServletContext
	 * @return boolean
	 */
	public static boolean isWebgate( ServletContext servletContext ){
		// Identity comparison: true only when this exact ServletContext instance is the one held
		// by the portal singleton.
		return WebgateContext.getInstance() != null && WebgateContext.getInstance().getServletContext() == servletContext;
	}
		
	/**
	 * 获取集中框架的首页面URL， 包含contextPath
	 * @param servletContext ServletContext
	 * @return String
	 */
	public static String getIndexJspUrl( ServletContext servletContext ){
		// Callers need a configured portal; getLogoutUrl is the only URL builder that checks for a
		// null context path.
		return getWebgateContextPath( servletContext ) + INDEX_JSP;
	}
	
	/**
	 * 获取WEB应用的登陆URL
	 * @param servletContext ServletContext
	 * @return String
	 */
	public static String getLoginUrl( ServletContext servletContext ){
		return getWebgateContextPath( servletContext ) + LOGIN_URL;
	}
	
	/**
	 * 获取WEB应用的登出URL
	 * @param servletContext ServletContext
	 * @return String
	 * 当这个WEB没有采用集中门户就返回null
	 */
	public static String getLogoutUrl( ServletContext servletContext ){
	    String path = getWebgateContextPath( servletContext );
	    if(path == null)return null;
		return path + LOGOUT_URL;
	}
		
	/**
	 * 获取用户登陆的IP
	 * @param request HttpServletRequest
	 * @return String
	 */
	public static String getIpAddress( HttpServletRequest request ){
		// Tries proxy headers in order (x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP) and
		// finally the socket address; a missing, empty or "unknown" value moves on to the next
		// source.
		String ip = request.getHeader( "x-forwarded-for" );
		if( ip == null || ip.length()==0 || "unknown".equalsIgnoreCase( ip.trim() ) ){
			ip = request.getHeader( "Proxy-Client-IP" );
		}
		
		if( ip == null || ip.length()==0 || "unknown".equalsIgnoreCase( ip.trim() ) ){
			ip = request.getHeader( "WL-Proxy-Client-IP" );
		}
		
		if( ip == null || ip.length()==0 || "unknown".equalsIgnoreCase( ip.trim() ) ){
			ip = request.getRemoteAddr();
		}
	
		// A forwarded header can hold a comma-separated chain; it is returned exactly as sent.
		return ip;
	}	

	/**
	 * 创建应用的Parnter对象
	 * @param contextPath String	WEB应用的contextPath，集中门户模式下，此值非null
	 * @param servletContext ServletContext
	 * @param isMoreNavigator boolean
	 * @return Partner
	 */
	public static Partner createPartner( String contextPath, ServletContext servletContext, boolean isMoreNavigator ){
		// Builds a Partner for one application and attaches the navigator parsed from the XML
		// resource named by the NavigatorFile init parameter.
		Partner partner = new Partner();
		partner.setContextPath( contextPath );
		partner.setServletContext( servletContext );
		
		//装载导航菜单
		NavigatorReader reader = new NavigatorReaderImpl();
		//导航文件名
		String file = servletContext.getInitParameter( NAVIGATOR_FILE );
		// A missing or blank init parameter is a configuration error and throws, unlike a missing
		// resource, which returns null below.
		if( file == null || "".equals( file.trim() ) ){
			throw new RuntimeException( "找不到导航文件,请检查" + NAVIGATOR_FILE + "参数,contextPath=" + contextPath );
		}
		
		if(isMoreNavigator){
			// Each application gets its own file: base "/WEB-INF/navigator" with context "/app"
			// becomes "/WEB-INF/navigator/app.xml".
			file = file + contextPath + ".xml";
		}
		
		URL url = null;
		try {
			url = servletContext.getResource( file );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Callers must handle null when the resource is absent or the path is malformed.
		if(url == null)return null;
		
		Navigator navigator = null;
		if(isMoreNavigator){
			// The navigator is read with the portal path without slashes, for example "/portal"
			// becomes "portal"; this needs a configured portal, and the partner is marked as not
			// independent.
			navigator = reader.read( url, getWebgateContextPath( servletContext ).replaceAll("/","") );
			navigator.setIndependentApp( new Boolean( false ) );
		}else{
			navigator = reader.read( url, contextPath );
		}
		
		partner.setNavigator( navigator );	
		
		return partner;
	}
	
	/**
	 * 获取WEB应用的实际路径
	 * @param servletContext ServletContext
	 * @return String
	 */
	public static String getWebAppPath( ServletContext servletContext ){
		return servletContext.getRealPath( "/" ) + File.separator;
	}
	
	/**
	 * 文件是否在目录之内。两者按规范路径比较, 含".."的名称走不出目录; 结尾的分隔符使"data2"不算在"data"之内
	 * @param file 文件
	 * @param folder 目录
	 * @return boolean
	 */
	public static boolean isInFolder( File file, String folder ) throws IOException {
		// A file equal to the folder itself returns false, because its canonical path lacks the
		// trailing separator that the prefix requires.
		String basePath = new File( folder ).getCanonicalPath();
		return file.getCanonicalPath().startsWith( basePath.endsWith( File.separator ) ? basePath : basePath + File.separator );
	}
	
	/**
	 * Builds a classpath string joined by the platform path separator; the WEB-INF/classes
	 * directory always comes last.
	 */
	public static String getClassPath( ServletContext servletContext ){
		StringBuffer sb = new StringBuffer();
		
		String webDir = getWebAppPath( servletContext );
		File f = new File( webDir + "WEB-INF/lib/" );
		
		if( f.isDirectory() ){
			File[] files = f.listFiles();
			File file;
			for( int i=0; i<files.length; i++ ){
				file = files[i];
				String fileName = file.getName().toLowerCase();
				if( fileName.endsWith( ".jar" ) ){
					// Every jar in WEB-INF/lib is added, matched case-insensitively on ".jar", in
					// the order listFiles returns them, each followed by a separator.
					sb.append( file.getPath() + System.getProperty( "path.separator" ) );
				}
			}
		}
		else {
			// Not deployed from a WAR (e.g. mvn jetty:run): the jars come from the class loaders.
			for( ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null; cl = cl.getParent() ){
				// Walks from the thread's context class loader up through its parents; only
				// URLClassLoader instances contribute entries, and the JVM's java.class.path is
				// appended after them.
				if( cl instanceof java.net.URLClassLoader ){
					java.net.URL[] urls = ( (java.net.URLClassLoader) cl ).getURLs();
					for( int i=0; i<urls.length; i++ ){
						sb.append( urls[ i ].getPath() ).append( System.getProperty( "path.separator" ) );
					}
				}
			}
			sb.append( System.getProperty( "java.class.path" ) ).append( System.getProperty( "path.separator" ) );
		}
		sb.append( webDir + "WEB-INF/classes/" );
		return sb.toString();
	}	
	
	/**
	 * 获取session id
	 * @param request HttpServletRequest
	 * @return String 有contextPath参与
	 */
	public static String getSessionId( HttpServletRequest request ){
		// Prefixes the container session id with the context path minus slashes: context "/app"
		// and id "XYZ" give "appXYZ", and the root context gives just "XYZ".
		return request.getContextPath().replaceAll( "/", "" ) + request.getSession().getId();
	}
	/**
	 * 获取session id
	 * @param session HttpSession
	 * @return String 有contextPath参与
	 */
	public static String getSessionId( HttpSession session ){
		// Uses the context path saved by makeContextPath rather than the request, so it works
		// without a request but depends on that earlier call.
		return getContextPath( session ).replaceAll( "/", "" ) + session.getId();
	}	
	
	/**
	 * 创建请求标识
	 * @param servletContext ServletContext
	 * @return String
	 */
	public static String buildToken( ServletContext servletContext ){
		// The ServletContext hash code ties the token to one application instance, and the random
		// UUID keeps tokens unique within it.
		return servletContext.hashCode() + "_" + UUID.randomUUID().toString();
	}
	
	/**
	 * 获取用户信息
	 * @param session HttpSession
	 * @return Profile
	 */
	public static Profile getProfile( HttpSession session ){  
		// The framework key wins; the plain key is only a fallback when the framework entry is
		// absent or cannot be converted.
		Profile p = getProfile( session, SK_FWK_PROFILE );
		if( p == null ){
			p = getProfile( session, SK_PROFILE );
		}	
		return p;
	}
	
	private static Profile getProfile( HttpSession session, String key ){
		Object obj = session.getAttribute( key );
		if( obj == null ) return null;
		
		Profile p = null;
		// A stored Profile is returned as is, a Map is populated into a new Profile, and any other
		// bean is first turned into a property map by BeanUtils; a failed conversion is printed
		// and yields null.
		if( obj instanceof Profile ){
			p = ( Profile ) obj;
		} else if( obj instanceof Map ){	
			p = Profile.populate( ( Map ) obj );
		} else {
			try{
				Map map = BeanUtils.describe( obj );
				p = Profile.populate( map );
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return p;
	}
  
  	/**
	 * 从当前线程中获取FWK的Profile，取不到时从当前线程的请求会话中获取
	 * @return
	 */
	public static Profile getProfile(){
		// Checks the Profile bound to the current thread first, then the request that a separate
		// ThreadResources holds for this thread; with neither available it throws instead of
		// returning null.
		Profile fwkProfile = ( Profile ) ThreadResources.getResource( Profile.class.getName() );
		if(fwkProfile != null)return fwkProfile;
		
		HttpServletRequest request = (HttpServletRequest)com.fennobex.waf.util.ThreadResources.getResource( HttpServletRequest.class );
		
		if(request != null){
			return WebUtils.getProfile(request.getSession() );
		}
		throw new RuntimeException("当前代码没有遵循NSTC框架标准，使用该API的代码可能正处于一个自定义的HTTP远程调用的生命周期中，非框架内的HTTP远程调用生命周期，由于其技术特性，框架无法监控。");
	}
	
	/**
	 * 保存全局会话id到会话中
	 * @param session	HttpSession
	 * @param sid	String
	 */
	protected static void saveGlobalSessionId( HttpSession session, String sid ){
		session.setAttribute( SK_GLOBAL_SESSION_ID, sid );
	}

	/**
	 * 保存会话信息至COOKIE中
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	protected static void saveSessionIdToCookie( HttpServletRequest request, HttpServletResponse response ){
		// Expects saveGlobalSessionId to have run, because encrypt turns a null id into an empty
		// cookie value.
		String gsId = getGlobalSessionId( request.getSession() );
		CookieUtil.setCookie( request ,response, CK_GLOBAL_SESSION_ID, encrypt( gsId ) );
		CookieUtil.setCookie( request ,response, CK_SESSION_ID, encrypt( getSessionId( request ) ) );
	}
	
	/**
	 * 清除会话中的登录信息(全局会话号与用户), 不使会话失效
	 * @param session HttpSession
	 */
	public static void clearSession( HttpSession session ){
		session.removeAttribute( SK_GLOBAL_SESSION_ID );
		session.removeAttribute( SK_PROFILE );
		session.removeAttribute( SK_FWK_PROFILE );
	}

	/**
	 * 清除COOKIE中的会话信息
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public static void clearCookie( HttpServletRequest request, HttpServletResponse response ){
		String[] names = { CK_GLOBAL_SESSION_ID, CK_SESSION_ID };
		for (int i = 0; i < names.length; i++) {
			// Each cookie is overwritten with an empty value, max age 0 and path "/", which asks
			// the browser to delete it.
			javax.servlet.http.Cookie cookie = new javax.servlet.http.Cookie( names[i], "" );
			cookie.setMaxAge( 0 );
			cookie.setPath( "/" );
			response.addCookie( cookie );
		}
	}

	/**
	 * The same Profile object goes under both keys, so getProfile finds it whichever key it
	 * checks.
	 */
	protected static void saveProfile( HttpSession session, Profile profile ){
		session.setAttribute( SK_PROFILE, profile );
		session.setAttribute( SK_FWK_PROFILE, profile );
	}
	
	/**
	 * 从COOKIE中获取session ID，COOKIE中的值是加密的，这里需要解密
	 * @param request HttpServletRequest
	 * @return String
	 */
	public static String getSessionIdFromCookie( HttpServletRequest request ){
		String sid = CookieUtil.getCookieValue( request, CK_SESSION_ID, null );
		if(sid != null && !"".equals(sid.trim())){
			return new String( decryption( sid ) );
		}
		return null;
	}
	
	/**
	 * 从REQUEST或COOKIE中获取全局会话ID
	 * @param request HttpServletRequest
	 * @return String
	 */
	public static String getGlobalSessionId( HttpServletRequest request ){
		// A request parameter named like the session key takes precedence over the cookie, so a
		// caller can pass the global id explicitly.
		String sid = getGlobalSessionIdFromRequest( request );
		if( sid == null ){
			sid = getGlobalSessionIdFromCookie( request );
		}
		return sid;
	}	
	
	public static String getGlobalSessionIdFromRequest( HttpServletRequest request ){
		return request.getParameter( SK_GLOBAL_SESSION_ID );
	}
	
	public static String getGlobalSessionIdFromCookie( HttpServletRequest request ){
		String sid = CookieUtil.getCookieValue( request, CK_GLOBAL_SESSION_ID, null );
		if(sid != null && !"".equals(sid.trim())){
			return new String( decryption( sid ) );
		}
		return null;
	}
	
	/*
	 * 混淆COOKIE值：Base64内容前补10位、后补22位MD5串，逐字符异或后再Base64编码
	 */
	private static final String encrypt( String str ){
		// Empty or null input gives "". Otherwise the Base64 of the value is wrapped in parts of
		// an MD5 hex string, each char is XORed with 't', and the result is Base64-encoded again.
		// Example: "ab" becomes "YWI=", which sits between the first 10 and the remaining chars of
		// the pad.
		if( str == null || "".equals( str ) ) return "";
		// The pad comes from the current date string, so the same value produces different cookie
		// text from one second to the next; decryption throws the pad away.
		String t = MD5.standardMD5( new Date().toString() );
		String c = Base64.getEncodeString( str.getBytes() );
		String s = t.substring(0, 10) + c + t.substring( 10 );
		
		char[] a = s.toCharArray();
		for( int i=0; i < a.length; i++ ){
			a[i] = (char) (a[i] ^ 't');
		}
		
		// XOR of two ASCII chars stays ASCII, so getBytes and new String round-trip under an
		// ASCII-compatible default charset.
		return Base64.getEncodeString( new String( a ).getBytes() );
	}
	
	private static final String decryption( String s ){
		if( s == null || "".equals( s ) ) return "";
		
		// Reverses encrypt step by step: outer Base64 decoding, then the same XOR with 't', since
		// XOR with one key undoes itself.
		s = new String( Base64.getDecodeBytes( s ) );
		
		char[] a = s.toCharArray();
		for( int i=0; i < a.length; i++ ){
			a[i] = (char) (a[i] ^ 't');
		}
		
		s = new String( a );
		// Drops 10 leading and 22 trailing pad chars, which matches encrypt only while the MD5
		// string is 32 chars long.
		return new String( Base64.getDecodeBytes( s.substring( 10, s.length() - 22 ) ) );
	}
	
	/**
	 * 判断用户是否是管理员
	 * @param session
	 * @return
	 */
	public static boolean isManager( HttpSession session ){
		// Membership test against MANAGER_List; with the empty list declared above it returns
		// false for every user number.
		return MANAGER_List.contains( getProfile( session ).getUserNo() );
	}
	
	/**
	 * 获取会话授权的应用对象
	 * @param session HttpSession
	 * @return Partner[]
	 */
	public static Partner[] getAuthorizePartner( HttpSession session ){
		// Resolves the session's global id to the portal's SessionContext and filters the partner
		// list by the pages that session is allowed to see.
		WebgateContext webgateContext = WebgateContext.getInstance( session.getServletContext() );
		
		String sid = getGlobalSessionId( session );
		SessionContext sessionContext = webgateContext.getSessionContext( sid );
		if(sessionContext==null){
		    System.err.println("会话异常，请重新登录。"+sid);
		    throw new RuntimeException( "会话异常，请重新登录。" );
		}

		List authorizePages = sessionContext.getAuthorizePages();
		Partner partners[] = getPartners( session );
		
		// With permission checking off, every partner is returned without looking at authorized
		// pages.
		if( !webgateContext.isCheckPerm() ) {
			return partners;
		}
		
		// A manager receives only the last partner in the configured order.
		if( isManager( session ) ) return new Partner[]{ partners[ partners.length - 1 ] };
		
		if( authorizePages.isEmpty() ) return new Partner[]{};
		
		NavigatorItem items[];
		Partner partner;
		NavigatorItem item;
		
		int i, j;
		List list = new ArrayList();
		for( i=0; i<partners.length; i++ ){
			partner = partners[i];
			items = partner.getNavigator().getItems();
			
			for( j=0; j<items.length; j++ ){
				item = items[j];
				
				// A partner is kept when any navigator item URL is in the authorized list; the
				// break adds each partner at most once.
				if( item.getUrl() != null && authorizePages.contains( item.getUrl() ) ){
					list.add( partner );
					break;
				}
			}
		}
		
		return ( Partner[] ) list.toArray( new Partner[0] );
	}
	
	/**
	 * 获取所有应用对象
	 * @param session HttpSession
	 * @return Partner[]
	 */
	public static Partner[] getPartners( HttpSession session ){
		// The result follows the partner order configured in the portal context; a name with no
		// map entry adds a null element.
		Map m = getPartnerMap( session.getServletContext() );
		
		WebgateContext webgateContext = WebgateContext.getInstance( session.getServletContext() );		
		String partnerNames[] = (String[])webgateContext.getPartners().toArray(new String[0]);
		if(partnerNames==null)return new Partner[]{};

		List list = new ArrayList();
		for (int i=0; i < partnerNames.length; i++) {
			String partnerName=(String)partnerNames[i];
			list.add(m.get(partnerName));
		}
		return ( Partner[] ) list.toArray( new Partner[0] );
	}
		
	public static Partner getPartner( ServletContext servletContext, String partnerNo ){
		return ( Partner )getPartnerMap( servletContext ).get( partnerNo );
	}
	
	/**
	 * 获取所有可访问的应用对象
	 * @param servletContext
	 * @return
	 */
	public static Map getPartnerMap( ServletContext servletContext ){
		servletContext = getWebgateServletContext( servletContext );
		return (Map) servletContext.getAttribute( SK_PARTNER_MAP );
	}
	
	/**
	 * 将所有可访问的应用对象存入到ServletContext
	 * @param servletContext
	 * @param m
	 */
	public static void savePartnerMap( ServletContext servletContext, Map m ){
		servletContext = getWebgateServletContext( servletContext );
		servletContext.setAttribute( SK_PARTNER_MAP, m );
	}
	
	public static ServletContext getWebgateServletContext( ServletContext servletContext ){
		// An application that is itself the portal uses its own context; any other asks the
		// container for the portal's context by path.
		if( isWebgate( servletContext ) ){
			return servletContext;
		}
		
		String contextPath = getWebgateContextPath( servletContext );
		if( contextPath == null ) return null;
		// The servlet container may return null here when cross-context access is not permitted.
		return servletContext.getContext( contextPath );
	}
	  /**
     * 这个方法会返回请求的URL和URL后面发送的参数
     * @param request HttpServletRequest
     * @return
     */
    public static String getRequestURL( HttpServletRequest request ){

    		    String queryString = request.getQueryString ();
    		    // Example: ".../list.do" with query "p=2" returns ".../list.do?p=2"; without a
    		    // query string no "?" is added.
    		    return request.getRequestURL() + (queryString == null ? "" : "?".concat(queryString));
    			
    }
	
	/**
	 * 判断当前Http请求是否由AJAX发出
	 * @param request
	 * @return
	 */
	public static boolean isXMLHttpRequest( HttpServletRequest request ){
				 
		String tmp = request.getHeader( "x-requested-with" );
		// Case-insensitive and trimmed comparison of the header that AJAX libraries usually send.
		return ( tmp != null && "XMLHttpRequest".equalsIgnoreCase( tmp.trim() ) ); 
	}
	
	public static CertReader getCertReader(){
		
		String key = SK_CERT_READER_KEY;
		CertReader reader = null;
		// The first call gets a reader from CertProvider and records its class name in a system
		// property; later calls build a fresh instance of that class through its no-arg
		// constructor. Any failure is wrapped in SysException.
		String className = (String)System.getProperties().get(key);
		try{
			if ( className != null)
				reader = (CertReader)Class.forName(className).newInstance();
			else {				
				reader = CertProvider.getCertReader();
				System.getProperties().put(key, reader.getClass().getName());
			}
		} catch (Exception e) {
			throw new SysException(e);
		}
		return reader;
	}
	
	/**
	 * Reflective no-arg construction; any failure becomes a SysException carrying the class name
	 * and cause.
	 */
	private static Object createObject(String className){
		Object o = null;
		try {
			o = Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new SysException("无法创建"+className+"的实例:" + e.getMessage(), e);
		}
		return o;
	}

	public static SignBuilder getSignBuilder(ServletContext context){
		// Lazily created once per ServletContext and cached as an attribute.
		SignBuilder ret = (SignBuilder)context.getAttribute(SK_SIGN_BUILDER);
		if ( ret == null){
			ret = (SignBuilder)createObject( SIGN_PROVIDER_NAME );
			context.setAttribute(SK_SIGN_BUILDER, ret);
		}			
		return ret;
	}
	
	public static SignVerifier getSignVerifier(ServletContext context){
		// A separate instance of the same provider class is cached under its own key, so that
		// class must implement both SignBuilder and SignVerifier.
		SignVerifier ret = (SignVerifier)context.getAttribute(SK_SIGN_VERIFER);
		if ( ret == null){
			ret = (SignVerifier)createObject( SIGN_PROVIDER_NAME );
			context.setAttribute(SK_SIGN_VERIFER, ret);
		}			
		return ret;
	}

	//声明JS文件自动加载时需要到的参数
	public static final String INDEPENDENT_APP_LIST="INDEPENDENT_APP_LIST";
	public static final String JSLOAD_KEY="JSLOAD_KEY";

}
