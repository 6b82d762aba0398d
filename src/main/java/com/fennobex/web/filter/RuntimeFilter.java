/*
 * Checks every incoming request before it reaches the rest of the chain. It binds the application
 * for the request URL and, when a sid parameter is present, copies the session data stored in the
 * servlet context under that sid into the HTTP session. It then runs the configured
 * RequestChecker, logs the navigation text and passes the request on. A RequestCheckException, or
 * an IllegalStateException about an invalid session, stops the chain and is answered with a small
 * HTML error page. init must run first because it creates the checker and reads the log encoding
 * that doFilter relies on.
 */
package com.fennobex.web.filter;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.model.ObjectTransfUtils;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.security.LogWriter;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.security.Util;
import com.fennobex.waf.util.ThreadResources;
import com.fennobex.web.exception.RequestCheckException;
import com.fennobex.web.security.DefaultRequestChecker;
import com.fennobex.web.security.RequestChecker;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求过滤器
 * 
 * 使用注意： 此过滤器要在本系统的登录权限验证之前使用 可先检查一些敏感字段如用户传递的登录 ID
 * 
 * web.xml 配置方式
 * 
 * &lt;filter&gt;
 *    &lt;filter-name&gt;FilterB&lt;/filter-name&gt;
 *     &lt;filter-class&gt;com.fennobex.web.filter.RuntimeFilter&lt;/filter-class&gt;
 *      &lt;init-param&gt; 
 *          &lt;param-name&gt;log.encode&lt;/param-name&gt;
 *          &lt;param-value&gt;ISO8559-1&lt;/param-value&gt;
 *      &lt;/init-param&gt; 
 *  &lt;/filter&gt;
 * 
 *  &lt;filter-mapping&gt;
 *	     &lt;filter-name&gt;FilterB&lt;/filter-name&gt;
 *	     &lt;url-pattern&gt;*&lt;/url-pattern&gt;
 *  &lt;/filter-mapping&gt;
 * 
 * 
 * 
 */
public class RuntimeFilter implements Filter {
	//内部请求检查类
	private RequestChecker checker;
	// 应用上下文
	private ServletContext context;
	//查看使用的编码信息
	private String encode = null;
	
	public RuntimeFilter() {
		super();
	}

	public void destroy() {
	}
	/**
	 * 执行检查
	 */
	private void doCheck(HttpServletRequest request) throws IOException,
			ServletException,RequestCheckException {
		checker.doCheck(request);
	}
	/**
	 * 将获取的信息放入到会话当中
	 * @param request
	 * @param sid
	 */
	private void addSessionAttribute(HttpServletRequest request, String sid) {
		// The shared data is found through the DomainManager servlet context under the key
		// Keys.SK_SID followed by the sid value. An unknown sid finds no map, so the session is
		// left untouched.
		Map map = (Map) DomainManager.getInstance().getServletContext().getAttribute(Keys.SK_SID + sid);
		if (map != null) {
			// The sid itself is stored only when matching data exists.
			request.getSession().setAttribute(Keys.SK_SID, sid);
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				// Only keys accepted by Keys.isMyKey are copied, so other context entries under
				// the same map never reach the session.
				if (Keys.isMyKey(name)) {
					Object value = map.get(name);
					// Profile and login entries held as plain maps are turned into the object
					// ObjectTransfUtils.toProfile builds. Values of any other type are copied as
					// they are.
					if ((value instanceof Map)
							&& (Keys.SK_PROFILE.equals(name) || Keys.SK_LOGIN
									.equals(name))) {
						value = ObjectTransfUtils.toProfile((Map) value);
					}
					request.getSession().setAttribute(name, value);
				}
			}
		}
	}
	/**
	 * 将触线信息写入日志
	 * @param request
	 */
	public void log(HttpServletRequest request){
		// Nothing is logged unless both a log writer exists for this context and the request
		// carries the navigation text parameter.
		LogWriter writer = WebUtil.getLogWritter(context);
		String text = request.getParameter(Keys.SK_NAV_TEXT);
		if(writer!=null&&text!=null){
			Profile user = Util.getProfile(request);
			try {
				if(encode!=null){
					// Encodes the text with the configured charset and decodes the bytes again
					// with the platform default charset, so the logged string depends on both
					// settings.
					text = new String(text.getBytes(encode));
				}
				writer.log(user,text);
			} catch (Exception e) {
				// Any failure, such as an unknown charset name, is printed and swallowed so that
				// logging cannot stop the request.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 过滤 
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			//将请求强制转换为HTTP后续才请求操作
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			// Binding happens before any session work or checking, so the later steps run against
			// the application chosen for this URL.
			DomainManager.getInstance().bindAppForUrl(request);
			// 从跳转中检查参数信息
			String sid = request.getParameter(Keys.SK_SID);
			if (sid != null) {
				// 核验合法后，将信息放入到session中
				addSessionAttribute(request, sid);
			}
			//基本检查
			doCheck(request);
			// Logging and forwarding happen only after the check returns normally. A
			// RequestCheckException skips both.
			log(request);
			if (chain != null){
				//释放到DISPATCHER
				chain.doFilter(request, response);
			}
		} catch (RequestCheckException e) {
			error(response, e.getMessage());
			return;
		} catch(IllegalStateException e){
			e.printStackTrace();
			String msg = e.getMessage();
			if(msg!=null){
				// The message is upper-cased so that the match below ignores case. For example,
				// "Session already invalidated" contains both SESSION and INVALID.
				msg = msg.toUpperCase();
			}
			if(msg!=null&&msg.indexOf("SESSION")>-1&&msg.indexOf("INVALID")>-1){
				error(response, "连接超时或登录被拒绝，请重新登录系统。");
				return;
			}else{
				// Other illegal-state errors are rethrown unchanged to the container.
				throw e;
			}
		} finally {
			// Runs on every path, including the rethrow above, so per-thread resources never carry
			// over to the next request served by the thread.
			ThreadResources.clear();
		}
	}
	private void error(ServletResponse resp,String msg) throws IOException{
		HttpServletResponse response = (HttpServletResponse) resp;
		// The page is sent as GBK HTML with no-cache headers and an Expires date of 0, so browsers
		// do not reuse the error page.
		response.setContentType("text/html; charset=GBK");
		response.setHeader("Pragma","No-cache");
		response.setHeader("Cache-Control","no-cache");
		response.setDateHeader("Expires",0);
		PrintWriter out=response.getWriter();
		out.println("<CENTER><DIV style='color: red;font-size: 12px;'>");
		out.println(msg);
		out.println("</DIV></CENTER>");
		out.flush();
		// Closing the writer ends the response, so nothing further can be written to it.
		out.close();
	}

	/**
	 * 初始化方法
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		context = filterConfig.getServletContext();
		checker = createRequestChecker(context);
		// The checker receives the context right after creation, before any request can reach
		// doCheck.
		checker.setContext(context);
		encode = filterConfig.getInitParameter("log.encode");//添加编码信息
	}
	/**
	 * 生成请求过滤器类
	 * @param context
	 * @return
	 */
	protected RequestChecker createRequestChecker(ServletContext context){
		// The checker class is chosen by the context parameter nstc/waf/checker. If the parameter
		// is missing or blank, the default checker is used.
		String clazzStr = context.getInitParameter("nstc/waf/checker");
		if (clazzStr != null && !("".equalsIgnoreCase(clazzStr.trim()))) {
			try {
				Class clazz = RuntimeFilter.class.getClassLoader().loadClass(clazzStr);
				// The class needs an accessible no-argument constructor and must implement
				// RequestChecker. If either is missing, or the class cannot be loaded, the catch
				// below falls back to the default.
				return (RequestChecker) clazz.newInstance();
			} catch (Exception e) {
				System.err.println("nstc/waf/checker配置错误");
				e.printStackTrace();
				return new DefaultRequestChecker();
			}
		} else {
			return new DefaultRequestChecker();
		}		
	}
}
