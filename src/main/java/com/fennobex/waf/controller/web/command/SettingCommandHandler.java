/*
 * Toggles the static Debug.DEBUG and Log.LOGGING switches from the debug and log request
 * parameters, then echoes the resulting flags as an HTML list, together with the command setting
 * read from the app settings.
 */
package com.fennobex.waf.controller.web.command;

import com.fennobex.util.Log;
import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.impl.CommandSupport;
import com.fennobex.waf.util.Debug;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 設定控制參數命令.<br>
 * 
 */
public class SettingCommandHandler extends CommandSupport {

    /**
     * A missing parameter keeps the old value; any present value is compared case-insensitively to
     * on, so ON gives true while off, yes or an empty string give false.
     */
    private boolean getBoolean(String value, boolean oldValue) {
        if (value == null) {
            return oldValue;
        }
        return value.toLowerCase().equals("on");
    }

    public void executeCommand(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Debug.DEBUG = getBoolean(request.getParameter("debug"), Debug.DEBUG);
        Log.LOGGING = getBoolean(request.getParameter("log"), Log.LOGGING);

        out.println("<h1>设置控制参数</h1>" +
                "<ul><li>COMMAND:" + WebUtil.getAppSettings(context).isCommandEnabled() +
                "<li>DEBUG:" + Debug.DEBUG +
                "<li>LOG:" + Log.LOGGING +
                "</ul>" +
        "<p>Usage: command=on|off,debug=on|off,log=on|off");
    }
}
