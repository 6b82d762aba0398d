/*
 * Loads one application's configuration from XML files and publishes it as ServletContext
 * attributes, each under a plain WebKeys name and again with the application number appended. init
 * runs the steps in a fixed order: locale mapper, app settings, screen flow, event mapping,
 * navigators. The screen-flow step needs the settings' number, and navigator loading needs both
 * the locale mapper and the settings. When DomainManager reports the old version, every file
 * lookup uses /WEB-INF instead of cfgPath.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.exception.SysException;
import com.fennobex.util.Log;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.impl.AppSettingsXmlDAO;
import com.fennobex.waf.impl.DefaultLocaleMapper;
import com.fennobex.waf.impl.EventMappingXmlDAO;
import com.fennobex.waf.impl.NavigatorXmlDAO;
import com.fennobex.waf.impl.ScreenFlowData;
import com.fennobex.waf.impl.ScreenFlowXmlDAO;
import com.fennobex.waf.model.AppSettings;
import com.fennobex.waf.model.LocaleMapper;
import com.fennobex.waf.model.Navigator;
import com.fennobex.waf.model.StatusManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * 加载应用程序所依赖的配置文件，如导航配置、国际化配置在此完成。
 */
public class ApplicationLoader {
    private ServletContext context = null;

    private LocaleMapper localeMapper = null;

    private StatusManager statusManager = null;

    private ScreenFlowData screenFlowData = null;

    private AppSettings appSettings = null;

    private Map eventMapping = null;

    /**
     * Navigators keyed by Locale and filled by loadNavigators. The same map object is stored in
     * the context, so entries added later are visible there too.
     */
    private Map navigatorsMap = new HashMap();

    /**
     * Directory for configuration files, read only when DomainManager is not in old-version mode,
     * so it must be set before init in that mode.
     */
    private String cfgPath;

    private String DEF_CFG_PATH = "/WEB-INF";

    /**
     * Suffix for the second copy of each context attribute; if it is never set, those keys end in
     * ".null".
     */
    private String appNo;

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getCfgPath() {
        return cfgPath;
    }

    public void setCfgPath(String cfgPath) {
        this.cfgPath = cfgPath;
    }

    public ScreenFlowData getScreenFlowData() {
        return screenFlowData;
    }

    public LocaleMapper getLocaleMapper() {
        return localeMapper;
    }

    public Map getEventMapping() {
        return eventMapping;
    }

    public ApplicationLoader(ServletContext context) {
        this.context = context;
    }

    /**
     * Any Throwable is caught and logged here, leaving appSettings as it was, and init goes on to
     * the later steps that read the settings.
     */
    public void loadAppSettings() {
        try {
            AppSettingsXmlDAO xmlDao = new AppSettingsXmlDAO(context);

            if (DomainManager.getInstance().isOldVers()) {
                this.appSettings = xmlDao.getAppSettings(this.DEF_CFG_PATH);
            } else {
                this.appSettings = xmlDao.getAppSettings(this.getCfgPath());
            }

            // The plain key holds whichever application loaded last, while the suffixed key keeps
            // each application's own copy.
            this.context.setAttribute(WebKeys.APP_SETTINGS, appSettings);
            this.context.setAttribute(WebKeys.APP_SETTINGS + "." + this.appNo,
                    appSettings);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.println("[MainServelt.getAppSettings] 读取AppSettigns时异常，contextName="
                    + getContext().getServletContextName()
                    + ",message="
                    + e.getMessage());
        }
    }

    public AppSettings getAppSettings() {

        return this.appSettings;
    }

    public ServletContext getContext() {
        return this.context;
    }

    public void loadLocaleMapper() {
        // Created only on the first call; later calls keep the existing mapper.
        if (localeMapper == null) {
            localeMapper = new DefaultLocaleMapper();
            localeMapper.setContext(context);
        }
    }

    public Navigator getNavigator() {
        Navigator navigator = getNavigator(Locale.getDefault());
        // Reached only when the default locale has no entry, so the second lookup yields a
        // navigator only if Simplified Chinese has its own entry.
        if (navigator == null) {
            navigator = getNavigator(Locale.SIMPLIFIED_CHINESE);
        }
        return navigator;
    }

    /**
     * Returns the navigator of the given locale, falling back to the default locale's navigator.
     */
    public Navigator getNavigator(Locale locale) {
        if (navigatorsMap.containsKey(locale)) {
            return (Navigator) navigatorsMap.get(locale);
        } else {
            return (Navigator) navigatorsMap.get(Locale.getDefault());
        }
    }

    /**
     * Both welcome-URL attributes are removed first so a URL from an earlier load does not linger.
     * They are set again only when the new URL has at least two characters, so "/" alone is not
     * published.
     */
    public void loadScreenFlowManager() throws Exception {
        this.screenFlowData = this.createScreenFlowData();
        context.removeAttribute(WebKeys.APP_WELCOME_URL);
        context.removeAttribute(WebKeys.APP_WELCOME_URL + "." + this.appNo);
        String welcomeUrl = this.screenFlowData.welcomeURL;
        if (welcomeUrl != null && welcomeUrl.length() > 1) {
            context.setAttribute(WebKeys.APP_WELCOME_URL, welcomeUrl);
            context.setAttribute(WebKeys.APP_WELCOME_URL + "." + this.appNo,
                    welcomeUrl);
        }
    }

    /**
     * appSettings must already be loaded, because the DAO is given the settings' number.
     */
    public ScreenFlowData createScreenFlowData() throws Exception {
        if (DomainManager.getInstance().isOldVers()) {
            return new ScreenFlowXmlDAO(context,
                    getAppSettings().getNo()).loadData(this.DEF_CFG_PATH);
        } else {
            return new ScreenFlowXmlDAO(context,
                    getAppSettings().getNo()).loadData(cfgPath);
        }
    }

    /**
     * @notes Create status manager if any.
     */
    public StatusManager createStatusManager() {
        // Built on the first call and cached; returns null while the settings are missing or name
        // no StatusManager class.
        if (statusManager == null && appSettings != null) {
            statusManager = createStatusManager(appSettings);
        }
        return statusManager;
    }

    public void init() throws Exception {
        loadLocaleMapper();
        loadAppSettings();
        // A failure here propagates, so event mapping and navigators are not loaded in that case.
        loadScreenFlowManager();
        loadEventMapping();
        loadNavigators();
    }

    /**
     * The result is exposed through getEventMapping only; it is not published to the context.
     */
    private void loadEventMapping() {
        if (DomainManager.getInstance().isOldVers()) {
            this.eventMapping = new EventMappingXmlDAO(context)
                    .loadEventMapping(this.DEF_CFG_PATH);
        } else {
            this.eventMapping = new EventMappingXmlDAO(context)
                    .loadEventMapping(cfgPath);
        }
    }

    /**
     * Instantiates the class named by the StatusManager setting through its no-arg constructor. It
     * is published under APP_STATUS_MANAGER and again with "_" plus the settings number, an
     * underscore rather than the dot used by the other keys. Any reflection failure is wrapped in
     * SysException.
     */
    private StatusManager createStatusManager(AppSettings settings) {
        StatusManager manager = null;

        String className = settings.getAttribute("StatusManager");
        if (className != null) {
            try {
                manager = (StatusManager) Class.forName(className)
                        .newInstance();
                context.setAttribute(WebKeys.APP_STATUS_MANAGER, manager);
                context.setAttribute(WebKeys.APP_STATUS_MANAGER + "_"
                        + settings.getNo(), manager);
            } catch (Exception e) {
                throw new SysException(e);
            }
        }
        return manager;
    }

    /**
     * Loads the navigator for one locale unless the map already holds it. The default locale
     * always reads tree.xml; other locales take the file name from the mapper's tree.filename
     * property and use tree.xml when it is absent. The file is resolved under /WEB-INF or cfgPath,
     * and any failure becomes a SysException naming the locale.
     */
    private void findNavigator(Map map, Locale locale) {
        Navigator ret = (Navigator) map.get(locale);
        Set temp = new HashSet();
        if (ret == null) {

            AppSettings as = appSettings;
            try {
                String fileName = (locale.equals(Locale.getDefault())) ? null
                        : localeMapper.getProperty(locale,
                                "tree.filename");
                fileName = fileName == null ? "tree.xml" : fileName;
                if (!temp.contains(fileName)) {
                    temp.add(fileName);
                    String resourceFileName = null;
                    if (DomainManager.getInstance().isOldVers()) {
                        resourceFileName = DEF_CFG_PATH + "/" + fileName;
                    } else {
                        resourceFileName = this.cfgPath + "/" + fileName;
                    }
                    ret = new NavigatorXmlDAO(context).getNavigator(as.getNo(),
                            resourceFileName);
                    map.put(locale, ret);
                } else
                    return;
            } catch (Exception e) {
                e.printStackTrace();
                throw new SysException("加载导航信息时异常(locale=" + locale + ")", e);
            }
        }
    }

    /**
     * Fills navigatorsMap for each locale the mapper reports, then publishes it under both
     * navigator keys; localeMapper must already be loaded.
     */
    private void loadNavigators() {
        Locale[] locales = localeMapper.getAvailableLocales();
        for (int i = 0; i < locales.length; i++) {
            findNavigator(navigatorsMap, locales[i]);
        }
        context.setAttribute(WebKeys.APP_NAVIGATOR, navigatorsMap);
        context.setAttribute(WebKeys.APP_NAVIGATOR + "." + this.appNo,
                navigatorsMap);
    }
}
