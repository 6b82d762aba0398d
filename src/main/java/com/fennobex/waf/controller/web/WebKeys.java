package com.fennobex.waf.controller.web;

/**
 * This class specifies constants that are used in web pages to represent objects
 * stored in different scopes.
 */
public class WebKeys {
    /**
     * Specifies the key for the preferred locale of the current user.
     */
    public static final String LOCALE = "WK_LOCALE";

    /**
     * Specifies the key for storing the desired target <code>HttpServlet</code> 
     * URL of the user in the request
     */
    public static final String TARGET_URL = "WK_TARGET_URL";

    /**
     * Specifies the key for storing a flag to disable automatic forwarding of a 
     * <code>HttpServlet</code> request in the request
     */
    public static final String NO_FORWARD = "WK_NO_FORWARD";

    /**
     * Specifies the key for storing a JSP exception in the request
     */
    public static final String EXCEPTION = "javax.servlet.jsp.jspException";

    /**
     * Specifies the key for the undefined exception screen
     */
    public static final String UNDEFINED_EXCEPTION_SCREEN = "java.lang.Throwable";

    public static final String FILTER_MAPPINGS = "WK_FILTER_MAPPINGS";

    /**
     * Specifies the key that stores the application's ScreenFlowManager in the 
     * application scope
     */
    public static final String SCREEN_FLOWMANAGER = "WK_SCREEN_FLOWMANAGER";

    /**
     * Specifies the key that stores the application's RequestProcessor in 
     * the application scope
     */
    public static final String REQUEST_PROCESSOR = "WK_REQUEST_PROCESSOR";

    /**
     * Specifies the key that stores the application's WebClientController in 
     * the application scope
     */
    public static final String WEB_CLIENT_CONTROLLER = "WK_WEB_CLIENT_CONTROLLER";

    /**
     * Specifies the key that stores the application's AppSettings in 
     * the application scope
     */
    public static final String APP_SETTINGS = "WK_APP_SETTINGS";

    /**
     * Specifies the key that stores the application's locale mapper in 
     * the application scope
     */
    public static final String APP_LOCALE_MAPPER = "WK_APP_LOCALE_MAPPER";

    /** 
     * Specifies the key that stores the data that contains the screen/URL 
     * mappings
     */
    public static final String APP_SCREEN_FLOWDATA = "WK_APP_SCREEN_FLOWDATA";

    /** 
     * Specifies the key that stores the application status Manager
     */
    public static final String APP_STATUS_MANAGER = "WK_APP_STATUS_MANAGER";

    /**
     * Specifies the key that stores the navigator data 
     */
    public static final String APP_NAVIGATOR = "WK_APP_NAVIGATOR";

    /**
     * Specifies the key that stores the events mapper
     */
    public static final String APP_EVENT_MAP = "WK_APP_EVENT_MAP";

    /**
     * Specifies the key that stores the log writer
     */
    public static final String APP_LOG_WRITER = "WK_APP_LOG_WRITER";

    /**
     * Specifies the key that stores the protected URIs
     */
    public static final String APP_PROTECTED_URI = "WK_APP_PROTECTED_URI";

    /**
     * Key to get the web URL of the welcome page of the web applicaton
     */
    public static final String APP_WELCOME_URL = "WK_APP_WELCOME_URL";

    /**
     * Used as a session attribute name by StatusKeeper for the status text.
     */
    public static final String SK_STATUS_TEXT = "SK_STATUS_TEXT";

    /**
     * PkiProvider uses this value both as its cache key and as a system property name. Changing it
     * means existing snapshots are no longer found.
     */
    public static final String SK_SIGN_BUILDER = "SK_SIGN_BUILDER";

    /**
     * The spelling "VERIFER" appears in the name and in the value. Code that reads the system
     * property by literal must use it exactly.
     */
    public static final String SK_SIGN_VERIFER = "SK_SIGN_VERIFER";

    /**
     * Also a system property name, holding a bean-property map of the current CertReader.
     */
    public static final String SK_CERT_READER = "SK_CERT_READER";

    /**
     * The stored value is "WK_APP_APP_INTERCEPTORS". Lookups by literal must match that exact
     * string.
     */
    public static final String APP_INTERCEPTORS = "WK_APP_APP_INTERCEPTORS";

    public static final String SK_WEBGATE_NOTIFY = "$notify";
}
