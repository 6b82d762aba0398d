/*
 * Abstract base for EJB-side actions. init stores the StateMachine for subclasses, and doStart,
 * doEnd and doFinally are empty hooks to override. The remaining helpers reach the current user
 * profile, the servlet-context log writer and a per-application service locator through static
 * framework singletons.
 */
package com.fennobex.event;

import com.fennobex.domain.OpUser;
import com.fennobex.domain.Util;
import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.ejb.action.EJBAction;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.security.LogWriter;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.util.WafUtil;

import java.io.Serializable;

public abstract class EventAction implements EJBAction,Serializable{
  protected StateMachine machine;


  public EventAction() {
  }

  public void init(StateMachine machine){
    this.machine = machine;
  }

  public void doStart(){

  }

  public void doEnd(){

  }

  public void doFinally(){

  }

  public Profile getProfile(){
    return WafUtil.getCurrentUser();
  }

  /**
   * Returns null when no current profile is available, because toOpUser maps a null profile to
   * null.
   */
  public OpUser getUser(){
    return Util.toOpUser(getProfile());
  }

   protected LogWriter getLogWriter(){
    return WebUtil.getLogWritter(DomainManager.getInstance().getServletContext());

   }

  /**
   * Nothing is logged when the servlet context supplies no log writer; the call then simply
   * returns.
   */
  public void log(Event event,String msg){

      LogWriter lw = getLogWriter();
      if(lw != null){
          lw.log(getProfile(),event,msg);
      }

  }

  public void log(String msg){
      LogWriter lw = getLogWriter();
      if(lw != null){
          lw.log(getProfile(),msg);
      }

  }


  public ServiceLocator getLocator(String appNo){
    return DomainManager.getInstance().getLocatorManager().getLocator(appNo);
  }



}
