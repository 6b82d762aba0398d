/*
 * Static helpers shared by the web layer. They resolve the current app id, dispatch to a target
 * path, splice an app URI into a quoted attribute value, dump or clear attributes, and read app
 * settings through WebUtil. Several methods build stylesheet and script tags for the user's theme.
 * The theme comes from a cookie, then the session, then a context init parameter, then "blue".
 * Outside old-version mode the base path is prefixed with the current thread's app number and
 * "-ROOT/". The thread-scoped helpers read the app number that DomainManager holds for the current
 * thread, and bindAppNo asks DomainManager to bind it from the request URL.
 */
package com.fennobex.waf.util;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.ejb.action.EJBActionKeys;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.model.App;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.security.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 本框架的内置工具类。.
 */
public class WafUtil implements Serializable {

  /**
   * Session key under which getAppId remembers the last app id given in the "app" parameter.
   */
  private static final String WK_CUR_APPID = "WK_CUR_APPID";

  /**
   * Values for the method argument of redirectURL; any value other than REDIRECT_INCLUDE leads to
   * a forward.
   */
  public static final int REDIRECT_INCLUDE = 0;
  public static final int REDIRECT_FORWARD = 1;

  /*
   * 获得当前所属的应用。
   */
  public static String getAppId(HttpServletRequest request) {

    // An explicit "app" parameter wins and is stored in the session, so later requests without it
    // resolve to the same app. Without it the stored value is returned, which is null if none was
    // ever stored; getSession() creates a session when none exists.
    String appId = request.getParameter("app");
    if (appId == null)
      appId = (String) request.getSession().getAttribute(WK_CUR_APPID);
    else
      request.getSession().setAttribute(WK_CUR_APPID, appId);

    return appId;
  }

  /*
   * 在servlet中通过URL将到JSP页面中
   */
  public static void redirectURL(ServletContext context,
      HttpServletRequest request, HttpServletResponse response, String target,
      int method) throws ServletException, IOException {
    RequestDispatcher dispatcher = context.getRequestDispatcher(target);

    // getRequestDispatcher returns null when the container cannot give a dispatcher for the path,
    // so that case becomes a ServletException naming the target.
    if (dispatcher == null) {
      throw new ServletException("无效的转发地址-'" + target + "'。");
    } else {
      // include merges the target's output into the current response and returns here, while
      // forward hands the request over to the target.
      if (method == REDIRECT_INCLUDE)
        dispatcher.include(request, response);
      else
        dispatcher.forward(request, response);
    }
  }

  /*
   * 生成对应的href值。
   */
  public static String insertAppURI(String text, int loc, String appURI) {

    int index = 0;
    String affix = appURI;
    char c = "'".charAt(0);

    // Scans backward from loc to the nearest double or single quote, taken as the opening quote of
    // the attribute value that the app URI is inserted into.
    for (; loc >= 0; --loc) {
      char ch = text.charAt(loc);
      if (ch == '"' || ch == c) {
        index = loc;
        break;
      }
    }

    // index stays 0 when no quote is found, and a quote at position 0 is treated the same way, so
    // the text comes back unchanged.
    if (index <= 0)
      return text;

    // A slash is added only when the value does not already start with one. For example, text
    // href="page.do" with loc 8 and appURI /app finds the quote at 5 and gives
    // href="/app/page.do".
    if (text.charAt(index + 1) != '/') {
      affix = affix + "/";
    }

    return text.substring(0, index + 1) + affix + text.substring(index + 1);
  }

  public static void printSessionAttributes(HttpSession session) {

    // Debug dump to standard output, one "${name} -> value" line per session attribute.
    Enumeration en = session.getAttributeNames();
    System.out.println("==== " + session + " attributes ==== ");
    while (en.hasMoreElements()) {
      String pname = (String) en.nextElement();
      System.out.println("****** ${" + pname + "} -> "
          + session.getAttribute(pname));
    }
  }

  public static void printContextAttributes(ServletContext ctx) {

    Enumeration en = ctx.getAttributeNames();
    System.out.println("==== " + ctx.getServletContextName() + " attributes ==== ");
    while (en.hasMoreElements()) {
      String pname = (String) en.nextElement();
      System.out.println("****** ${" + pname + "} -> "
          + ctx.getAttribute(pname));
    }
  }

  public static void removeSessionAttributes(HttpSession session) {
    // Removes each attribute name the enumeration yields but does not invalidate the session.
    Enumeration en = session.getAttributeNames();
    while (en.hasMoreElements()) {
      String pname = (String) en.nextElement();
      session.removeAttribute(pname);
    }
  }

  // 应用的名称
  public static String getApplicationName(ServletContext context) {
    return WebUtil.getAppSettings(context).getName();
  }

  // 应用的编号
  public static String getApplicationNo(ServletContext context) {
    return WebUtil.getAppSettings(context).getNo();
  }

  // 获得所属应用的检索值。
  public static String getAppParameter(ServletContext context, String paramId) {
    // Callers below treat a null result as an unset parameter and apply their own defaults.
    return WebUtil.getAppSettings(context).getAttribute(paramId);
  }

  public static String getCorporation(ServletContext context) {

    return WebUtil.getAppSettings(context).getCorporation();
  }

  // 获得当前用户
  public static Profile getCurrentUser(HttpServletRequest request) {

    return Util.getProfile(request);
  }

  public static Profile getCurrentUser(HttpSession session) {

    return Util.getProfile(session);
  }

  public static Profile getCurrentUser() {
    // Reads the profile bound to the current thread under Keys.SK_PROFILE rather than from a
    // request or session.
    return (Profile) ThreadResources.getResource(Keys.SK_PROFILE);
  }

  // 获得应用的样式文件配置
  public static String getStyleLink(HttpSession session) {
    String paramId = "STYLE_LINK";
    return getStyleLink(session, paramId);
  }

  // 获得应用的样式文件配置
  public static String getStyleLink(HttpSession session, String paramId) {
    // Falls back to include/normal.css when the parameter is unset; the value goes into the href
    // without escaping.
    String css = WebUtil.getAppSettings(session.getServletContext()).getAttribute(paramId);
    if (css == null) {
      css = "include/normal.css";
    }
    String ret = "<LINK  href=\"" + css
        + "\" rel=\"stylesheet\" type=\"text/css\">";
    return ret;
  }

  // 获得默认的数据源名称
  public static String getDataSourceName(ServletContext context) {
    // When no data source name is configured, a fixed default name is used.
    String ret = WebUtil.getAppSettings(context).getAttribute(EJBActionKeys.DATASOURCE_NAME);
    if (ret == null) {
      ret = "nstc/jdbc/WebData";
    }
    return ret;
  }

  /*
   * 依据HttpServletRequest对象生成页面中的样式文件输出
   */
  public static String createStyle(HttpServletRequest request) {
    return createStyle(request, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createStyle(HttpServletRequest request, String base) {
    // Joins the stylesheet link and the calendar script tag with a newline; the overloads without
    // base pass an empty base.
    return createCssStyle(request, base) + "\n"
        + createJsStyle(request, base);
  }

  /*
   * 生成CSS样式
   */
  public static String createCssStyle(HttpServletRequest request) {
    return createCssStyle(request, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createCssStyle(HttpServletRequest request, String base) {
    // Example: outside old-version mode, with app number A01, an empty base and the theme blue,
    // the href becomes A01-ROOT/themes/blue/css/core.css.
    if (!DomainManager.getInstance().isOldVers()) {
      // 如果是版本管理下，css文件将自动加入相应的应用编号
      base = getCurThreadAppNo() + "-ROOT/" + base;
    }
    // The theme may come from a cookie, so it is escaped before being placed inside the quoted
    // href.
    String theme = escapeHtml(WafUtil.getTheme(request));
    String css = "<link  href=\"" + base + "themes/" + theme
        + "/css/core.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    return css;
  }

  /*
   * 生成Js样式
   */
  public static String createJsStyle(HttpServletRequest request) {
    return createJsStyle(request, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createJsStyle(HttpServletRequest request, String base) {

    if (!DomainManager.getInstance().isOldVers()) {
      base = getCurThreadAppNo() + "-ROOT/" + base;
    }
    String theme = escapeHtml(WafUtil.getTheme(request));
    String js = "<script type=\"text/javascript\" src=\"" + base + "themes/"
        + theme + "/js/calendar.js\"></script>";
    return js;
  }

  /*
   * 依据HttpSession对象返回页面中的样式文件输出
   */
  public static String createStyle(HttpSession session) {
    return createStyle(session, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createStyle(HttpSession session, String base) {
    return createCssStyle(session, base) + "\n"
        + createJsStyle(session, base);
  }

  /*
   * 生成CSS样式
   */
  public static String createCssStyle(HttpSession session) {
    return createCssStyle(session, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createCssStyle(HttpSession session, String base) {
    if (!DomainManager.getInstance().isOldVers()) {
      // 如果是版本管理下，css文件将自动加入相应的应用编号
      base = getCurThreadAppNo() + "-ROOT/" + base;
    }
    // Here the theme comes only from the session attribute, the context parameter or the "blue"
    // default, never from a cookie.
    String theme = WafUtil.getTheme(session);
    String css = "<link  href=\"" + base + "themes/" + theme
        + "/css/core.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    return css;
  }

  /*
   * 生成Js样式
   */
  public static String createJsStyle(HttpSession session) {
    return createJsStyle(session, "");
  }

  /*
   * 在分应用中生成样式文件输出 base前面已经添加ROOT路径了
   */
  public static String createJsStyle(HttpSession session, String base) {
    if (!DomainManager.getInstance().isOldVers()) {
      base = getCurThreadAppNo() + "-ROOT/" + base;
    }
    String theme = WafUtil.getTheme(session);
    String js = "<script type=\"text/javascript\" src=\"" + base + "themes/"
        + theme + "/js/calendar.js\"></script>";
    return js;
  }

  /*
   * 转义HTML特殊字符，避免来自Cookie的主题名破坏页面标签
   */
  private static String escapeHtml(String value) {
    if (value == null)
      return null;
    // & is replaced first so that the entities added by the later replacements are not escaped
    // again; for example a"b becomes a&quot;b.
    return value.replace("&", "&amp;").replace("\"", "&quot;")
        .replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /*
   * 用于取得当前用户正在使用的主题样式.
   */
  public static String getTheme(HttpSession session) {
    String theme = (String) session.getAttribute(Keys.SK_THEME);

    // A blank session theme falls back to the context init parameter, and then to "blue" if that
    // is missing too.
    if (theme == null || "".equals(theme.trim())) {
      theme = session.getServletContext().getInitParameter(
          "nstc/web/style");
    }

    theme = (theme == null ? "blue" : theme);

    return theme;
  }

  /*
   * 用于取得当前用户正在使用的主题样式.
   */
  public static String getTheme(HttpServletRequest request) {

    // A non-blank cookie value wins, and otherwise the lookup falls through to the session
    // variant.
    String theme = CookieUtil.getCookieValue(request, Keys.SK_THEME, null);

    if (theme == null || "".equals(theme.trim())) {
      return getTheme(request.getSession());
    }
    return theme;
  }

  /*
   * web页面是否允许切换主题样式.
   */
  public static boolean isEnableTheme(HttpServletRequest request) {
    // Switching themes is allowed unless the init parameter equals "disable" ignoring case, so an
    // absent parameter means allowed.
    return !"disable".equalsIgnoreCase(request.getSession().getServletContext().getInitParameter(
        "nstc/web/themes"));
  }

  /*
   * 返回全部的应用
   */
  public static App[] getApps() {
    return DomainManager.getInstance().getApps();
  }

  /*
   * 取得当前线程的应用的编号
   */
  public static String getCurThreadAppNo() {
    return DomainManager.getInstance().getCurThreadAppNo();
  }

  /*
   * 取得当前的应用配置的根路经
   */
  public static String getCurAppCfgPath() {
    // Looks up the App for the thread's app number through the app manager and returns its
    // configuration path.
    String appNo = DomainManager.getInstance().getCurThreadAppNo();
    return DomainManager.getInstance().getAppManager().getApp(appNo).getCfgPath();
  }

  /*
   * 取得当前的应用的WEB上下文名称
   */
  public static String getCurAppWebPath() {
    String appNo = DomainManager.getInstance().getCurThreadAppNo();
    return DomainManager.getInstance().getAppManager().getApp(appNo).getWebPath();
  }

  /*
   * 通过应用编号取得定位器实现
   */
  public static ServiceLocator getServiceLocator(String appNo) {
    // Each app number has its own service locator, kept by DomainManager's locator manager.
    return DomainManager.getInstance().getLocatorManager().getLocator(appNo);
  }

  public static void bindAppNo(HttpServletRequest request) {
    /*
     * 通过请求的URL映照出它所属的应用
     */
    DomainManager.getInstance().bindAppForUrl(request);
  }
}
