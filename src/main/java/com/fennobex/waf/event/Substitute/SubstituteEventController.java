/*
 * Event controller for offline replay that keeps the StateMachine and ServiceLocator set by
 * EventSubstituteTool and resolves action names without an initialized Domain.
 */
package com.fennobex.waf.event.Substitute;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.impl.DefaultEventController;

/**
 * 事件控制器.<br>
 * 在請求之外重放事件: 使用設定的狀態機與服務定位器.
 */
public class SubstituteEventController extends DefaultEventController {
    private StateMachine stateMachine;
    private ServiceLocator serviceLocator;

    /**
     * 建構子.
     */
    public SubstituteEventController() {
    }

    public void setStateMachine(StateMachine machine) {
        this.stateMachine = machine;
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public void setServiceLocator(ServiceLocator locator) {
        this.serviceLocator = locator;
    }

    public ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * appNo is ignored; every application number gets the same locator.
     */
    public ServiceLocator getServiceLocator(String appNo) {
        return serviceLocator;
    }

    /**
     * 未初始化Domain時按類名規則取得Action.
     */
    protected String getActionName(Event ev) {
        // Without an event mapping manager, every case-sensitive occurrence of Event in the class
        // name becomes Action, e.g. pkg.EventLogEvent gives pkg.ActionLogAction; otherwise the
        // base lookup applies.
        if (DomainManager.getInstance().getEventMappingManager() == null)
            return ev.getClass().getName().replaceAll("Event", "Action");
        return super.getActionName(ev);
    }
}
