/*
 * Runs the default per-request check. doCheck optionally enforces SSL, then checks URL permissions
 * against the session ACL. For screens that need login, or that have no mapping, it then checks
 * the login marker and the client certificate DN. Two SecurityOption objects drive these steps: a
 * global one from getInstance, which may come from a system-property map, and a per-class one from
 * createInstance. Both are built lazily from the servlet context given to setContext, so
 * setContext must be called before doCheck. Each failed check throws a RequestCheckException
 * subclass, and a normal return means the request passed.
 */
package com.fennobex.web.security;

import com.fennobex.cert.CertReader;
import com.fennobex.cert.ValidCertDN;
import com.fennobex.waf.controller.web.ScreenFlowManager;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.model.UrlMapping;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.util.Debug;
import com.fennobex.waf.util.DnValider;
import com.fennobex.waf.util.InfosecDnUtils;
import com.fennobex.web.exception.AccessForbiddenException;
import com.fennobex.web.exception.BadCertException;
import com.fennobex.web.exception.LoginRequiredException;
import com.fennobex.web.exception.RequestCheckException;
import com.fennobex.web.exception.SSLRequiredException;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 默认请求检查类，由框架配置或应用程序选择使用。
 * 本类实现了RequestChecker接口，作为缺省实现类，它仅仅对请求进行简单处理，按照
 * 传统的处理方法:判断请求有无数字证书，有无登陆，有无合法权限等。当需要特殊的请求
 * 处理时，管理员可以扩展本类，增加自身的处理逻辑到doCheck方法中，或者将检查工作
 * 根据事件(如发送，接收事件等)拆分到不同的方法中(私有方法建议加修饰词protected)。
 * 
 */
public class DefaultRequestChecker implements RequestChecker {

	
	// Servlet的上下文
	protected ServletContext context; 
	// 全局安全选项
	private SecurityOption globalSo;
	// 本类的安全选项
	private SecurityOption selfSo; 
	
	/**
	 * 取得全局安全选项
	 * @return
	 */
	public SecurityOption getGlobalSo() {
		// The first call fixes the global options for this instance, so later changes to system
		// properties or context attributes are not seen.
		if (globalSo == null)
			globalSo = SecurityOption.getInstance(context);
		return globalSo;
	}
	
	/**
	 * 取得本类安全选项。用法通常是
	 * getSelfSo().isXXXX();
	 * @return 安全选项
	 */
	public SecurityOption getSelfSo() {
		// Calls createInstance directly and skips the system-property map that getGlobalSo
		// consults, so the two option objects can differ. While context is null the result stays
		// null and is retried on the next call.
		if (selfSo == null)
			selfSo = SecurityOption.createInstance(context);
		return selfSo;
	}
	
	/**
	 * 请求检查缺省操作，通常分解为登录检查、权限检查。
	 * 增加了因某种特殊需要而检查CA证书的方法。
	 * @param request
	 * @throws RequestCheckException
	 */
	public void doCheck(HttpServletRequest request) throws RequestCheckException {
		// 检查是否SSL安全连接
		if (getSelfSo().isSSLOnly() == true)
			checkSSL(request);
		// 取得当前请求的URL。
		ScreenFlowManager sm = WebUtil.getScreenFlowManager(context);
		String url = sm.getUrl(request);
		// 首先处理权限问题
		if (getGlobalSo().isCheckPermission())
			checkPermission(request, url);
		// A null mapping means the URL is not configured, and it is then treated like a screen
		// that requires login.
		UrlMapping screen = sm.getUrlMapping(url); 
		// 判断是否需要登录
		if (screen == null || (screen != null && screen.isLoginRequired()) ) {
			// The login check is gated by the global options but the certificate check by the
			// per-class ones, so the two flags can come from different sources.
			if (getGlobalSo().isCheckLogin())
				checkLogin(request, url);
			// 要求验证证书时，才验证证书
			if (getSelfSo().isCheckCert() )
				checkCert(request);
		}
	}
	
	public void setContext(ServletContext context) {
		this.context = context;
	}
	// ------- protected methods ------
	/**
	 * 检查登录状态
	 * @param req
	 * @throws LoginRequiredException
	 */
	protected void checkLogin(HttpServletRequest req, String url) 
										throws RequestCheckException {
		// 若未登录，则抛出需要登录的异常
		if (req.getSession().getAttribute(Keys.SK_LOGIN) == null) 
			throw new LoginRequiredException(url);
	}
	/**
	 * 验证客户端请求的权限。
	 * 访问未授权的受保护URL时抛出AccessForbiddenException异常
	 */
	protected void checkPermission(HttpServletRequest req, String url) throws RequestCheckException {
		// welcome.do任何人都可以访问
		if(url.equalsIgnoreCase("welcome.do"))
			return;
		// 检查URL是否受保护， 若受保护，进一步校验用户授权
    Set per = WebUtil.getProtectedURL(context);
	// Only URLs in the protected set are checked; a null set or an unlisted URL passes without any
	// ACL lookup.
	if (per != null && per.contains(url)) {
		// The ACL is a set of URL strings kept in the session under SK_ACL, and a "*" entry grants
		// every protected URL.
		Set acl = (Set)req.getSession().getAttribute(Keys.SK_ACL);
	   	// 未授权用户
	   	if (acl == null)
	   		throw new AccessForbiddenException(url);
            // URL没有出现在授权列表中
            if (!acl.contains("*") && !isContained(acl, url)) {
                Debug.println("["+getClass().getName()+".checkPermission] ACL="+acl);
                Debug.println("URL="+url);
            	throw new AccessForbiddenException("No permision to access the URI '"+url+"'.");
            }
    	}
	}
	/**
	 * Returns false when the DN parameter name is null or blank, so no certificate comparison
	 * happens. Otherwise useWaf34 forces the check, and the CertReader decides when it is off.
	 */
	protected boolean needCheckDN(HttpServletRequest request) {
		// 未使用安全KEY
		if (getGlobalSo().getDNParameter() == null)
			return false;
		if (getGlobalSo().getDNParameter().trim().length() < 1)
			return false;
		if (getSelfSo().isUseWaf34())
			return true;
			else
		return WebUtil.getCertReader(request).needCheckDn();
	}
	/**
	 * 检查页面是否为SSL安全连接方式。否则抛出异常。
	 * @param request 
	 * @throws SSLRequiredException
	 */
	protected void checkSSL(HttpServletRequest request) 
			throws RequestCheckException {
		// With useWaf34 on, the SSL test only asks whether the request carries the DN parameter.
		// Otherwise the CertReader decides both whether SSL applies and whether the request meets
		// it.
		if (getSelfSo().isUseWaf34()) {
			if (request.getParameter(getGlobalSo().getDNParameter()) == null)
				throw new SSLRequiredException();
		}else {
			// 采用安全KEY
			CertReader reader = WebUtil.getCertReader(request);
			if (reader.needCheckSSL())
				if (reader.isSSL(request, getGlobalSo().getDNParameter()) == false)
					throw new SSLRequiredException();
		}
	}
    
    /**
     * 判断URL是否在列表acl中。其实是去除'?'后的部分比较。
     * @param acl 列表，是字符串的集合。
     * @param url 
     * @return
     */
    protected boolean isContained(Set acl, String url) {
        // The query is dropped and only the text after the last '/' is kept, e.g.
        // "a/b/pay.do?id=1" becomes "pay.do".
        String urlb = getBareUrlIgnoreQ(url);
        if (acl.contains(url) || acl.contains(urlb))
            return true;
        // Each ACL entry is prefix-matched in both raw and bare forms. For example, the entry
        // "pay.do?type=2" matches url "pay.do" because the entry starts with it.
        for (Iterator ti = acl.iterator(); ti.hasNext(); ) {
            String u = (String)ti.next();
            String ub = getBareUrlIgnoreQ(u);
            if (u.startsWith(url) || u.startsWith(urlb) 
                || ub.startsWith(url) || ub.startsWith(urlb)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * 检查数字证书
	 * @param req
	 * @throws RequestCheckException
	 */
	public void checkCert(HttpServletRequest req) throws RequestCheckException {
		// 首先判断是否需要证书
		if (needCheckDN(req) == false)
			return;

		// The DN comes from the request and the registered DN from the session profile; the
		// overloaded checkCert compares the two.
		String dn = getCertDn(req);
		Profile user = (Profile)req.getSession().getAttribute(Keys.SK_PROFILE);
		checkCert(user, dn);
	}
	
	/**
	 * 取得用户证书
	 * @param request
	 * @return
	 */
	protected String getCertDn(HttpServletRequest request) {
		if (getSelfSo().isUseWaf34())
			return InfosecDnUtils.getCertDn(request, getGlobalSo().getDNParameter());
		else
			return WebUtil.getCertReader(request).getDn(request,getGlobalSo().getDNParameter());
	}
	
	/**
	 * Throws BadCertException when there is no profile, no registered DN, or the DNs differ. On
	 * success the profile's DN is replaced by the one actually used.
	 */
	public void checkCert(Profile user, String usedDn) throws RequestCheckException{
		if (user == null)
			throw new BadCertException(usedDn, "user is null");
		String regCert = user.getCertDN();
		if (regCert == null || regCert.trim().length() < 1)
			throw new BadCertException(usedDn,"the cert was not registered.");
		
		if (isSameCert(usedDn, regCert) == false)
			throw new BadCertException(usedDn,regCert);

		//回填对象以便应用程序继续处理
		user.setCertDN( usedDn );
	}
	
	/**
	 * 比较已注册与用户登录时使用的证书是否一致
	 * @param usedCert
	 * @param regCert
	 * @return
	 */
	protected boolean isSameCert(String usedCert, String regCert) {
		if ( usedCert==null || regCert==null )
			return false;
		// Only the registered DN is trimmed. The used DN is compared as given, first by exact
		// equality and then by the validator in isSame.
		regCert = regCert.trim();
		if (usedCert.equals(regCert) == true)
			return true;
		
		return isSame(usedCert, regCert);
	}
	

	/**
	 * 取得URL中最后一个'/'之后的部分
	 * @param url
	 * @return
	 */
	protected String getBareUrl(String url) {
		// For example, "/app/x.do" gives "x.do", and a URL with no '/' is returned unchanged.
		int loc = url.lastIndexOf('/');
		return (loc >= 0) ? url.substring(loc+1) : url;
	}
	/**
	 * 取得URL最后部分，去掉URL中'?'后
	 * 剩余部分中的'/'
	 * @param url
	 * @return
	 */
	protected String getBareUrlIgnoreQ(String url) {
		// 去掉URL中'?'及其后的部分
		int idx = url.indexOf("?");
		// The test is idx > 0, so a string that starts with '?' keeps its query part, e.g. "?a/b"
		// gives "b".
		if (idx > 0)
			url = url.substring(0,idx);
		
		int loc = url.lastIndexOf('/');
		return (loc >= 0) ? url.substring(loc+1) : url;
	}
	/**
	 * The per-class useWaf34 flag picks the validator, and both validators receive the registered
	 * DN first and the used DN second.
	 */
	public boolean isSame(String useDn, String regDn) {
		if (getSelfSo().isUseWaf34() == true)
			return new ValidCertDN(regDn,useDn).validDN();
		else
			return new DnValider(regDn,useDn).validDN();
	}
}
