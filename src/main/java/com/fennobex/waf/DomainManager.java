/*
 * Keeps one process-wide instance that loads every application configuration at startup. init
 * lists the -CFG directories under WEB-INF/classes through getApps, feeds each to an
 * ApplicationLoader in loadApp and registers its screen flow, event mapping, navigator URLs and
 * status manager with shared managers. The context field gates loading, so init runs once until
 * reset clears it. getApps also sets oldVers, true when no -CFG directory exists, which turns off
 * the partner list and URL-based app binding. bindAppForUrl binds the current app number to the
 * request thread, and loadSpring attaches per-app service locators to a session.
 */
package com.fennobex.waf;

import com.fennobex.cert.CertReader;
import com.fennobex.security.SignBuilder;
import com.fennobex.security.SignVerifier;
import com.fennobex.waf.controller.web.ApplicationLoader;
import com.fennobex.waf.controller.web.EventController;
import com.fennobex.waf.controller.web.EventMappingManager;
import com.fennobex.waf.controller.web.LocatorManager;
import com.fennobex.waf.controller.web.PartnerRegister;
import com.fennobex.waf.controller.web.PkiProvider;
import com.fennobex.waf.controller.web.ScreenFlowManager;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.controller.web.WebKeys;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.impl.AppManager;
import com.fennobex.waf.impl.DefaultEventController;
import com.fennobex.waf.impl.ScreenFlowManagerImpl;
import com.fennobex.waf.model.App;
import com.fennobex.waf.model.Navigator;
import com.fennobex.waf.model.StatusManager;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.security.LogWriter;
import com.fennobex.waf.util.ThreadResources;
import com.fennobex.web.listener.SpringServiceLocatorLoader;
import com.fennobex.web.security.SecurityOption;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DomainManager {
    public static final String GLOBAL_KEY = "GLOBAL";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private static DomainManager instance = new DomainManager();
    private ServletContext context;
    private Set protectedURL = new HashSet(0);
    private ScreenFlowManager screenFlowManager = null;
    private EventMappingManager eventMappingManager = null;
    private EventController eventController = null;
    private LocatorManager locatorManager = null;
    private AppManager appManager = null;
    /**
     * Set by every getApps call; true until the first one runs.
     */
    private boolean oldVers = true;

    private DomainManager() {
    }

    /**
     * A set context means a load already ran, so later calls return at once until reset, even if
     * loadApp threw. getApps must run before isOldVers is read, since it sets the flag.
     */
    public synchronized void init(ServletContext context) throws Exception {
        if (this.context != null)
            return;
        this.context = context;
        // Replaced rather than kept, so a load after reset does not carry URLs from the previous
        // one.
        this.protectedURL = new HashSet(0);
        this.screenFlowManager = new ScreenFlowManagerImpl();
        this.eventMappingManager = new EventMappingManager();
        this.eventController = new DefaultEventController();
        this.appManager = new AppManager();
        App[] apps = getApps();
        for (int i = 0; i < apps.length; i++)
            loadApp(apps[i]);

        if (!isOldVers()) {
            save(apps);
        }
        loadSignInstance(context);
        context.setAttribute(WebKeys.APP_PROTECTED_URI, this.protectedURL);
    }

    public void save(App[] apps) {
        List list = new ArrayList();
        for (int i = 0; i < apps.length; i++) {
            App app = apps[i];
            list.add(app.toMap());
        }
        this.context.setAttribute("App.PartnerList", list);
    }

    public void loadApp(App app) throws Exception {
        ApplicationLoader appLoader = new ApplicationLoader(this.context);
        appLoader.setAppNo(app.getNo());
        appLoader.setCfgPath(app.getRelativeCfgPath());
        appLoader.init();

        app.setAppSettings(appLoader.getAppSettings());

        // addProtectedURL throws on a null navigator, aborting before the app reaches any manager.
        addProtectedURL(appLoader.getNavigator());
        app.setNavigator(appLoader.getNavigator());
        StatusManager statusManager = appLoader.createStatusManager();
        app.setStatusManager(statusManager);
        this.screenFlowManager.addApp(app.getNo(), appLoader.getScreenFlowData());
        // The mapper is overwritten for each app, so the last app loaded sets it.
        this.screenFlowManager.setLocaleMapper(appLoader.getLocaleMapper());
        this.eventMappingManager.addApp(app.getNo(), appLoader.getEventMapping());
        this.appManager.addApp(app);
    }

    /**
     * The first call builds the locator manager; every call sets the session's locators.
     * getApps runs again here and resets oldVers.
     */
    public synchronized void loadSpring(HttpSession session) {
        // Whether the locators were built on an earlier call decides between reading the cache and
        // asking the SpringServiceLocatorLoader.
        boolean built = this.locatorManager != null;
        SpringServiceLocatorLoader ssl = SpringServiceLocatorLoader.getInstance(this.context);
        App[] apps = getApps();
        if (!built)
            this.locatorManager = new LocatorManager();
        String defAppNo = session.getServletContext().getInitParameter("nstc/waf/appNo");
        for (int i = 0; i < apps.length; i++) {
            // An app with no number, as in the single-config layout, takes the number of the app
            // the manager returns for null.
            String appNo = apps[i].getNo() != null ? apps[i].getNo() : getAppManager().getApp(null).getNo();
            ServiceLocator locator = built ? this.locatorManager.getLocator(appNo) : ssl.findLocator(appNo);
            LogWriter writer = built ? this.locatorManager.getLogWriter(appNo) : ssl.findLogWriter(appNo);
            if (!built) {
                this.locatorManager.addLogWriter(appNo, writer);
                this.locatorManager.addServiceLocator(appNo, locator);
            }
            // The first app sets the default session locator, and an app whose number matches the
            // appNo init parameter, in any case, overwrites it; with no match the first app stays.
            // The log writer attribute is context-wide, so each call resets it.
            if (i == 0 || appNo.equalsIgnoreCase(defAppNo)) {
                session.setAttribute(ServiceLocator.SERVICE_LOCATOR, locator);
                this.context.setAttribute(WebKeys.APP_LOG_WRITER, writer);
            }
            session.setAttribute(ServiceLocator.SERVICE_LOCATOR + "." + appNo, locator);
        }
    }

    private void loadSignInstance(ServletContext context) {
        // Without a partner-team init parameter no signing or certificate objects are loaded.
        String pn = getServletContext().getInitParameter(PartnerRegister.PN_PARTNER_TEAM);
        if (pn == null || pn.length() == 0)
            return;
        PkiProvider.clearSystemCache();
        SecurityOption so = SecurityOption.getInstance(context);
        if (so.isCheckCert() && !so.isUseWaf34()) {
            CertReader certReader = WebUtil.getCertReader();
            System.out.println("CertReader:" + certReader.getClass().getName());
        }
        if (so.isNeedSign() || (so.isCheckCert() && so.isSSLOnly())) {
            SignBuilder sb = WebUtil.getSignBuilder(this.context);
            SignVerifier sv = WebUtil.getSignVerifier(this.context);
            System.out.println("SignBuilder:" + sb.getClass().getName());
            System.out.println("SignVerifier:" + sv.getClass().getName());
        }
        // Reaching here means the partner-team parameter is non-empty, so this test always holds
        // and the option map is stored in the JVM-wide system properties.
        if ((so.isCheckCert() && so.isSSLOnly() && so.isCheckPermission()) || getServletContext().getInitParameter(PartnerRegister.PN_PARTNER_TEAM) != null) {
            System.getProperties().put(SecurityOption.class.getName(), so.toMap());
            System.out.println("SecurityOption 载入JVM虚拟机");
        }
    }

    /**
     * Sources are tried in order until one names a known app: an already-bound thread value,
     * reqAppNo (thread only), bindAppNo (thread and session), the text before "@" in the last URI
     * segment, the dot rule below, then the session's CurSelectAppNo.
     */
    public void bindAppForUrl(HttpServletRequest request) {
        if (isOldVers())
            return;
        String appNo = (String) ThreadResources.getResource("CurThreadAppNo");
        if (appNo != null)
            return;
        appNo = request.getParameter("reqAppNo");
        if (getAppManager().exists(appNo)) {
            ThreadResources.bindResource("CurThreadAppNo", appNo);
            return;
        }
        appNo = request.getParameter("bindAppNo");
        if (getAppManager().exists(appNo)) {
            ThreadResources.bindResource("CurThreadAppNo", appNo);
            request.getSession().setAttribute("CurSelectAppNo", appNo);
            return;
        }

        String uri = request.getRequestURI().trim();
        int lastPathSeparator = uri.lastIndexOf("/") + 1;

        if (lastPathSeparator >= 0) {
            uri = uri.substring(lastPathSeparator, uri.length());
        }

        int idx = uri.indexOf("@");

        if (idx > 0) {
            appNo = uri.substring(0, idx);
        }

        if (!getAppManager().exists(appNo) && uri.length() >= 3) {
            // Drops the last three characters and takes the text after the first dot, so
            // "/ctx/list.app1.do" gives "app1". A shorter segment is skipped.
            String temp = uri.substring(0, uri.length() - 3);
            appNo = temp.substring(temp.indexOf(".") + 1);
        }
        if (!getAppManager().exists(appNo))
            appNo = (String) request.getSession().getAttribute("CurSelectAppNo");
        if (getAppManager().exists(appNo)) {
            // Only a welcome.do request stores the resolved app as the session's selection.
            if (uri.toLowerCase().endsWith("welcome.do")) {
                request.getSession().setAttribute("CurSelectAppNo", appNo);
            }
        }

        // Last resort takes the text between the leading character and the last slash, so
        // "/ctx/sub/page.do" gives "ctx/sub"; it is bound even if no app has that number, and may
        // be null.
        if (!getAppManager().exists(appNo)) {
            String fullURL = request.getRequestURI();
            int idx1 = fullURL.lastIndexOf("/");
            if (idx1 > 0)
                appNo = fullURL.substring(1, idx1);
        }
        // While this stays bound, later calls on the same thread return at the first check.
        ThreadResources.bindResource("CurThreadAppNo", appNo);
    }

    private void addProtectedURL(Navigator nav) {
        if (nav == null)
            throw new RuntimeException("未能加载默认语言的导航信息，locale=" + Locale.getDefault());
        // URLs from all apps share one set; null URLs are skipped.
        for (int i = 0; i < nav.getItems().length; i++) {
            String url = nav.getItems()[i].getUrl();
            if (url != null && !this.protectedURL.contains(url)) {
                this.protectedURL.add(url);
            }
        }
    }

    public App[] getApps() {
        String dir = this.context.getRealPath("/WEB-INF/classes");
        File f = new File(dir);
        if (!f.exists()) {
            throw new RuntimeException("读取系统配置文件出错,找不到指定路径" + dir);
        }
        List list = new ArrayList();
        // File does not fix the listing order, so app order, which picks the default locator in
        // loadSpring, follows the file system.
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory() || !file.getName().endsWith("-CFG"))
                continue;
            App app = new App();
            // Drops the four-character suffix: "pay-CFG" gives app number "pay".
            app.setNo(file.getName().substring(0, file.getName().length() - 4));
            app.setCfgPath(file.getAbsolutePath());
            list.add(app);
        }
        // With no -CFG directory there is one app with no number whose config path is WEB-INF, the
        // parent of classes.
        if (list.isEmpty()) {
            setOldVers(true);
            App app = new App();
            app.setCfgPath(f.getParentFile().getAbsolutePath());
            list.add(app);
        } else {
            setOldVers(false);
        }
        return (App[]) list.toArray(new App[0]);
    }

    public String getCurThreadAppNo() {
        return (String) ThreadResources.getResource("CurThreadAppNo");
    }

    public AppManager getAppManager() {
        return this.appManager;
    }

    public EventMappingManager getEventMappingManager() {
        return this.eventMappingManager;
    }

    public ScreenFlowManager getScreenFlowManager() {
        return this.screenFlowManager;
    }

    /**
     * 清除已加载的上下文, 使下一次init重新读取配置
     */
    public synchronized void reset() {
        // Only context is cleared; the managers stay in use until the next init replaces them.
        this.context = null;
    }

    public static DomainManager getInstance() {
        return instance;
    }

    /**
     * One map per sid lives as a context attribute, created on first access and kept until
     * removeSessionOfPortal.
     */
    public Map getSessionOfPortal(String sid) {
        String key = Keys.SK_SID + sid;
        Map map = (Map) this.context.getAttribute(key);
        if (map == null) {
            map = new HashMap();
            this.context.setAttribute(key, map);
        }
        return map;
    }

    public void removeSessionOfPortal(String sid) {
        String key = Keys.SK_SID + sid;
        this.context.removeAttribute(key);
    }

    public EventController getEventController() {
        return this.eventController;
    }

    public boolean isOldVers() {
        return this.oldVers;
    }

    public void setOldVers(boolean oldVers) {
        this.oldVers = oldVers;
    }

    public ServletContext getServletContext() {
        return this.context;
    }

    public LocatorManager getLocatorManager() {
        return this.locatorManager;
    }

    protected Map getSessionMap() {
        // System properties are shared by the whole JVM, so every web application in it that uses
        // this key sees the same table.
        Map map = (Map) System.getProperties().get("com.fennobex.webgate.sessions");
        if (map == null) {
            // putIfAbsent keeps the map of a concurrent first call; the Hashtable locks each put.
            System.getProperties().putIfAbsent("com.fennobex.webgate.sessions", new Hashtable());
            map = (Map) System.getProperties().get("com.fennobex.webgate.sessions");
        }
        return map;
    }

    public void storeSession(String sid, HttpSession session) {
        getSessionMap().put(sid, session);
    }

    public HttpSession getSession(String sid) {
        return (HttpSession) getSessionMap().get(sid);
    }
}
