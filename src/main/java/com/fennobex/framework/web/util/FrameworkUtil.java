/*
 * Static helpers that give web code access to the current user's Profile and to service locators.
 * The getProfile overloads all delegate to WebUtils. getServiceLocator asks the domain's
 * LocatorManager first and falls back to a Spring bean lookup.
 */
package com.fennobex.framework.web.util;

import com.fennobex.assem.AssemUtils;
import com.fennobex.framework.core.Profile;
import com.fennobex.framework.util.AppContextUtils;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.web.LocatorManager;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.util.WafUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;

/**
 * 提供访问框架的一些常用的操作解耦实现。
 * 例如： 获取用户信息。
 *
 */
public class FrameworkUtil extends WafUtil {
    public static Profile getProfile( HttpSession session ) {
        return WebUtils.getProfile( session );
    }

    public static Profile getProfile( HttpServletRequest request ) {
        return WebUtils.getProfile( request.getSession() );
    }

    public static Profile getProfile() {
        return WebUtils.getProfile();
    }

    public static ServiceLocator getServiceLocator( String appNo ) {
        LocatorManager locatorManager = DomainManager.getInstance().getLocatorManager();
        ServiceLocator sl = null;
        // With no LocatorManager, the lookup goes straight to the Spring fallback.
        if( locatorManager != null ) {
            sl = locatorManager.getLocator( appNo );
        }
        // 未找到时从Spring上下文中按"<appNo>.locator"获取
        if( sl == null ) {
            // Spring's getBean throws NoSuchBeanDefinitionException when no bean has this name, so
            // an unknown appNo fails here rather than returning null.
            sl = (ServiceLocator) getApplicationContext().getBean( appNo + ".locator" );
        }

        return sl;
    }

    private static ApplicationContext getApplicationContext() {
        // The context from AppContextUtils takes precedence. AssemUtils is consulted only when
        // that context is null.
        ApplicationContext c = AppContextUtils.getApplicationContext();
        if( c == null ) {
            c = AssemUtils.getApplicationContext();
        }

        return c;
    }
}
