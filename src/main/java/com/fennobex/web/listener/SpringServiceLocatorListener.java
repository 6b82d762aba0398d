/*
 * On each new session, initializes the DomainManager singleton with the servlet context and loads
 * Spring for that session. Failures are logged and printed, and session creation still goes ahead.
 * On session end it removes the context attribute keyed by Keys.SK_SID plus the session id.
 */
package com.fennobex.web.listener;

import com.fennobex.util.Log;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.security.Keys;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/*
 * 程序名:SpringServiceLocatorListener.java
 * 功  能:根据Spring框架初始化服务定位器工厂对象
 */
public class SpringServiceLocatorListener extends HttpServlet implements HttpSessionListener {

   /**
    * 功能:从Spring中创建ServiceLocator对象,并且将ServiceLocator对象管理在session中 
    */
  public void sessionCreated(HttpSessionEvent se) {
       try {
           DomainManager.getInstance().init( se.getSession().getServletContext() );
           DomainManager.getInstance().loadSpring(se.getSession());
       }catch(Exception e) {
       	   Log.print(e,"从Spring中创建ServiceLocator时异常");
           e.printStackTrace();
       }
   }
   public void sessionDestroyed( HttpSessionEvent se ) {
        // The key joins the fixed prefix with this session's id, so only the ending session's
        // entry is removed from the shared servlet context.
        String key = Keys.SK_SID + se.getSession().getId();
            se.getSession().getServletContext().removeAttribute(key);
   }
}
