package com.fennobex.waf.event.Substitute;

import com.fennobex.waf.impl.DefaultEventController;

/**
 * 事件控制器.<br>
 * 
 */
public class SubstituteEventController extends DefaultEventController {

    /**
     * 建構子.
     */
    public SubstituteEventController() {
    }
}
