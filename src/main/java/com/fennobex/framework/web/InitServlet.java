/*
 * Startup servlet that configures the web application once at init and serves no requests. It sets
 * the webgate flag only when the partner list init parameter is present, and only then builds the
 * shared WebgateContext. Security options, certificate subject, session timeout and a session
 * monitor thread are then set up from context init parameters. JS loading, a startup banner and
 * the jar manifest log follow. Failures are logged rather than rethrown, so deployment continues.
 */
package com.fennobex.framework.web;

import com.fennobex.framework.web.util.WebUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统初始化servlet
 */
public final class InitServlet extends HttpServlet {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3209313171483922711L;

	private static Logger logger = LoggerFactory.getLogger(InitServlet.class);
	
	/**
	 * 证书主题参数名称。
	 */
	public static final String DN_PARAM = "nstc/web/security/dn";
	/**
	 * 是否启用证书。
	 */
	public static final String OPTION_PARAM = "nstc/web/security/option";
	/**
	 * 共享web-gate的合作伙伴。
	 */
	public static final String PN_PARTNER_TEAM = "nstc/webgate/partners";

	/**
	 * session超时时间。
	 */
	public static final String SESSION_TIMEOUT_PARAM = "nstc/webgate/session/timeout";
	
	/**
	 * webgate。
	 */
	private boolean isWebgate = false;

	/**
	 * Left empty, so POST requests get a response with no body written.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { }

	/**
	 * Left empty like doPost, so GET requests also get an empty response.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { }

	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public final void init() throws ServletException {
		// Any Throwable is caught, so init never fails the deployment. If readPartners throws, the
		// later steps and loadJs are skipped, but startupInfo in finally still runs.
		try{
			super.init();
			
			logger.info("加载Web应用{},请稍后...", getWebAppName(getServletContext()));
			
			// 读取Partners，并根据情况创建WebGateContext
			readPartners();
			
			// isWebgate was just set by readPartners, and the WebgateContext these steps fetch
			// exists only in that case. The monitor starts last, after the timeout is already
			// stored in the shared context.
			if(isWebgate){
				// 读取统一安全服务的判断方法。
				readSecurityConfig();
				// 读取证书的主题名，供绑定证书等使用。
				readCertDn();
				// 读取session最大未使用时间
				readSessionTimeoutTime();
				// 启动session监控线程。
				startSessionMoniter();
			}
			
			loadJs();
		}catch(Throwable e){
		    e.printStackTrace();
			logger.error("加载Web应用" + getWebAppName(getServletContext()) + "时出错", e);
		}finally{
			startupInfo();
		}
	}
	
	private final void loadJs() {
		// 加载js
		try {
			// A RuntimeException from the JS loader is logged here, so JS failures do not reach
			// init's catch block.
			JsLoader.getInstance(getServletContext()).init();
		} catch (RuntimeException e) {
			logger.error("加载js文件失败", e);
		}
	}

	private final void readCertDn() {
		String s = getServletContext().getInitParameter(DN_PARAM);
		WebgateContext wgc = WebgateContext.getInstance(getServletContext());
		// A blank or missing parameter leaves the context's existing subject name unchanged; the
		// log below shows whichever value is in effect.
		if(s != null && !s.trim().equals("")) {
			wgc.setCertDnName(s.trim());
		}
		
		logger.info("读取证书主题参数为：" + wgc.getCertDnName());
	}

	/**
	 * 启动session监控线程。
	 */
	private final void startSessionMoniter() {
		if(!isWebgate){
			return;
		}
		logger.debug("session监控线程启动成功");
		WebgateContext wgc = WebgateContext.getInstance(getServletContext());
		SessionMoniter sm = new SessionMoniter(wgc);
		sm.start();
	}

	/**
	 * 读取session的最大未使用时间。
	 */
	private final void readSessionTimeoutTime() {
		if(!isWebgate){
			return;
		}
		String s = getServletContext().getInitParameter(SESSION_TIMEOUT_PARAM);
		// A missing parameter means 60 minutes. An unparseable one such as "abc" is logged as
		// given but also falls back to 60 in the catch below.
		if(s == null){
			s = "60";
		}
		logger.info("读取web.xml文件的" + SESSION_TIMEOUT_PARAM + "参数，会话超时时间为" + s + "分钟");
		logger.info("此参数指不间断使用系统时会话的超时时间，不同于<session-timeout/>配置的含义。");
		
		WebgateContext wgc = WebgateContext.getInstance(getServletContext());
		try{
			wgc.setSessionTimeout(Integer.parseInt(s));
		}catch(NumberFormatException e){
			e.printStackTrace();
			// 参数无法解析时使用默认值
			wgc.setSessionTimeout(60);
		}
	}

	/**
	 * 读取安全检查配置。
	 */
	private final void readSecurityConfig() {
		String checkCert = null;
		String checkSSL = null;
		String checkPerm = null;
		
		String optionDesc = getServletContext().getInitParameter(
				OPTION_PARAM);
		// Lowercasing makes matching case-insensitive. A null parameter becomes "", which turns
		// all three checks off.
		optionDesc = optionDesc == null? "" : optionDesc.toLowerCase();

		WebgateContext wgc = WebgateContext.getInstance(getServletContext());
		// 是否校验证书
		wgc.setCheckCert(optionDesc.indexOf("cert") >= 0);
		checkCert = String.valueOf(wgc.isCheckCert());
		// 是否校验SSL
		wgc.setCheckSsl(optionDesc.indexOf("ssl") >= 0);
		checkSSL = String.valueOf(wgc.isCheckSsl());
		// 是否校验权限
		wgc.setCheckPerm(optionDesc.indexOf("perm") >= 0);
		checkPerm = String.valueOf(wgc.isCheckPerm());
		
		logger.info("安全检查配置：是否校验证书：" + checkCert);
		logger.info("安全检查配置：是否校验SSL：" + checkSSL);
		logger.info("安全检查配置：是否校验PERM：" + checkPerm);
	}

	/**
	 * 读取partners。
	 */
	private final void readPartners() {
		try{
			String partnersStr = getServletContext().getInitParameter(PN_PARTNER_TEAM);		
			// A missing parameter means this is not a webgate and no context is created. An empty
			// value still counts as a webgate, with an empty partner list.
			if(partnersStr == null) {
				return;
			}
			
			isWebgate = true;
			WebgateContext.createWebgateContext(getServletContext());
	
			logger.info("读取web.xml文件的" + PN_PARTNER_TEAM + "参数，值：" + partnersStr);
			
			String[] partners = new String[] { };
	
			if(!partnersStr.trim().equals("")) {
				// Splits on commas without trimming, so "a, b" yields "a" and " b".
				partners = partnersStr.split("\\,");
			}
			
			WebgateContext wgc = WebgateContext.getInstance(getServletContext());
			List<String> partnerList = new ArrayList<String>();
			partnerList.addAll(Arrays.asList(partners));
			wgc.setPartners(partnerList);
		}catch(RuntimeException e){
			// Wrapping keeps the cause and names the parameter. init's catch logs it, and loadJs
			// is then skipped.
			throw new RuntimeException("读取web.xml文件的" + PN_PARTNER_TEAM + "参数，请检查Webgate的web.xml", e);
		}
	}
	
    /**
     * 启动信息。
     */
    private void startupInfo() {
        // Errors here are only printed, so the banner can never break startup.
        try {
            String path = WebUtils.getServletPath(getServletContext());
            System.out.println("");
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.println("  - Resource       : " + path);
            System.out.println("  - ServletContext : " + getServletContext().getRealPath("/"));
            System.out.println("  - Application    : " + getWebAppName(getServletContext()));
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            System.out.println("");
            
            showJarVersion(getJar());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private String getWebAppName(ServletContext servletContext){
        String s = "";
        try{
            String path = WebUtils.getServletPath(getServletContext());
            
            /* 有可能通过/WEB-INF/xxx.jsp来访问页面 */
            int idx = path.lastIndexOf("/WEB-INF");
            // Cuts at the last "/WEB-INF" and then keeps the segment after the last slash. For
            // example, "/opt/app/demo/WEB-INF/classes" becomes "/opt/app/demo" and then "demo". A
            // path ending in "/" yields "".
            if(idx > 0){
                path = path.substring(0, idx);
            }
            
            s = "";
            idx = path.lastIndexOf("/");
            if(idx > 0) {
                s = path.substring(idx + 1);
            }
        }catch(Throwable e){
            // If resolving the path fails, the container's display name is used instead.
            s = servletContext.getServletContextName();
        }
        
        return s;
    }

    /**
     * 显示jar包的版本信息。
     */
    private static void showJarVersion(File jarFile) {
        try {
            // A null result from getJar, for classes loaded from a directory, returns quietly with
            // no log.
            if(jarFile == null || !jarFile.isFile() || !jarFile.exists()) {
                return ;
            }
            
            JarFile je = new JarFile(jarFile);
            // Iterates the main manifest attributes and appends one "key: value" line for each
            // between banner rules.
            Set keys = je.getManifest().getMainAttributes().keySet();
            StringBuffer sb = new StringBuffer("\n");
            sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            sb.append("\n").append(jarFile.getName());
            sb.append("\nPath:").append(jarFile.getPath()).append("\n");
            for (Iterator<Object> iterator = keys.iterator(); iterator.hasNext();) {
                Object key = iterator.next();

                String value = je.getManifest().getMainAttributes().getValue(
                        key.toString());
                sb.append(key).append(": ").append(value).append("\n");
            }
            sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            
            logger.info(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private static File getJar() {
        Class clz = InitServlet.class;
        URL u = clz.getResource("InitServlet.class");
        String f = u.getFile();
        // For a class inside a jar, the file part looks like
        // "file:/x/lib.jar!/com/.../InitServlet.class". Stripping the prefix and cutting at "!/"
        // leaves the jar path. Without "!/", null is returned.
        f = f.replaceFirst("file:/", "");
        int idx = f.lastIndexOf("!/");
        File file = null;
        if(idx > 0) {
            f = f.substring(0, idx);
            file = new File(f);
        }
        
        return file;
    }
    
    public static void main(String[] args) {
        // Standalone entry point that only logs the manifest of a fixed jar path.
        showJarVersion(new File("D:/DEV.WORK/works_sx/Nstc-Framework/deploy/nstc-framework-core.jar"));
    }
}
