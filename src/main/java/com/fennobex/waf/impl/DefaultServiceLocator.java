/*
 * Service locator that resolves parameters from the app-level parameters through WafUtil first,
 * then from the servlet context's init parameters. Creating an event controller here throws, and
 * setting one does nothing.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.controller.web.EventController;
import com.fennobex.waf.util.WafUtil;

public class DefaultServiceLocator extends AbstractServiceLocator {
  public EventController createEventController() throws Exception {
    throw new RuntimeException("此方法从3.7.x开始被废弃。");
  }

  public void setEvnetControler(EventController ec) {
    super.setEventController(ec);
  }

  public String getParameter(String key) {
    String ret = WafUtil.getAppParameter(getContext(), key);
    if (ret == null) {
      ret = getContext().getInitParameter(key);
    }
    return ret;
  }
}
