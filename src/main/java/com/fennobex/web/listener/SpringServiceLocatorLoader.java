/*
 * Looks up ServiceLocator and LogWriter beans from the Spring web application context bound to a
 * servlet context. getInstance creates a loader and calls setContext, which resolves the
 * application context and throws SysException when none is found. Every loader returned by
 * getInstance therefore has a non-null appContext. Both find methods first try a bean named after
 * the application number, then fall back to a bean name read from a context init parameter. When
 * neither lookup succeeds they return null and print a message.
 */
package com.fennobex.web.listener;

import com.fennobex.exception.SysException;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.security.LogWriter;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/*
 * 程序名:SpringServiceLocatorLoader.java
 * 功  能:根据Spring框架初始化服务定位器工厂对象
 */
public class SpringServiceLocatorLoader {
       private ApplicationContext appContext;
       private ServletContext context;
       
       /**
        * The constructor is private so that instances come from getInstance, which guarantees
        * setContext has run.
        */
       private SpringServiceLocatorLoader() {}
       public ApplicationContext getAppContext() {
       	 return appContext;
       }
       public ServletContext getContext() {
       	 return context;
       }
       /**
        * This setter replaces the application context directly and, unlike setContext, does no
        * null check.
        */
       public void setAppContext(ApplicationContext appContext) {
       	 this.appContext = appContext;
       }
       public void setContext(ServletContext context) {
       	 this.context = context;
       	 // Setting the servlet context also re-derives the application context from it, so it
       	 // overwrites any value given earlier to setAppContext.
       	 this.appContext = WebApplicationContextUtils.getWebApplicationContext(this.context);
       	 if (this.appContext == null) {
                 throw new SysException("未找到WebApplicationContext,请先配置SpringFramework.");
         }
       }
       public ServiceLocator findLocator(String appNo) {
           ServiceLocator locator = null;
           // For appNo "ab", the first lookup asks for the bean "ab.locator".
           String beanName = appNo+".locator";
           
           try {
                locator = (ServiceLocator)appContext.getBean(beanName);
            }catch (Exception nce) {
            System.err.println(nce.getMessage());
            }
           // Reached when the app-specific bean is missing or the cast failed, since both leave
           // locator null. Any exception in the fallback lookup is only printed, not rethrown.
           if (locator == null) {
               try {
                    beanName = context.getInitParameter("nstc/waf/ServiceLocator");
                    locator = (ServiceLocator)appContext.getBean(beanName);
               }catch (Exception nce) {
                   System.err.println(nce.getMessage());
               }
           }
           if (locator == null) {
               // The message names the bean name tried last, which is the fallback name if the
               // first lookup failed.
               String message = "未找到ServiceLocator对象,请仔细检查Spring配置文件,<bean id=\"" + beanName +"\"...>";
               System.err.println(message);
           }
           return locator;
       }
       /**
        * Mirrors findLocator for LogWriter beans: it tries "<appNo>.logWriter" first, then the
        * bean named by the "nstc/waf/LogWriter" init parameter, and returns null if both fail.
        */
       public LogWriter findLogWriter(String appNo) {
           LogWriter logWriter = null;
           String beanName = appNo+".logWriter";
           
           try {
                logWriter = (LogWriter)appContext.getBean(beanName);
            }catch (Exception nce) {
            System.err.println(nce.getMessage());
            }
           if (logWriter == null) {
               try {
                    beanName = context.getInitParameter("nstc/waf/LogWriter");
                    logWriter = (LogWriter)appContext.getBean(beanName);
               }catch (Exception nce) {
                   System.err.println(nce.getMessage());
               }
           }
           if (logWriter == null) {
               String message = "未找到LogWriter对象,请仔细检查Spring配置文件,<bean id=\"" + beanName +"\"...>";
               System.err.println(message);
           }
           return logWriter;
       }
       public static SpringServiceLocatorLoader getInstance(ServletContext context) {
       	 SpringServiceLocatorLoader r = new SpringServiceLocatorLoader();
       	 r.setContext(context);
       	 return r;
       }
}
