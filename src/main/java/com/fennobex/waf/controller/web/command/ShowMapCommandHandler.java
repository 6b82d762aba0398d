/*
 * Renders a diagnostic HTML page of the web layer's routing tables: URL-to-screen mappings with
 * their request handlers and result mappings, exception-to-screen and screen-to-page mappings, the
 * navigator's text form and the set of protected URLs. executeCommand runs the three printers in
 * that order against the shared out writer, and each section starts with an H3 heading followed by
 * its list.
 */
package com.fennobex.waf.controller.web.command;

import com.fennobex.waf.controller.web.WebUtil;
import com.fennobex.waf.impl.CommandSupport;
import com.fennobex.waf.impl.ScreenFlowData;
import com.fennobex.waf.impl.ScreenFlowManagerImpl;
import com.fennobex.waf.model.Navigator;
import com.fennobex.waf.model.UrlMapping;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 顯示Domain物件.<br>
 *
 * 參考ScreenFlowData,Navigator.<br>
 *
 */
public class ShowMapCommandHandler extends CommandSupport {

    public void executeCommand(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The cast assumes the configured screen flow manager is a ScreenFlowManagerImpl, since
        // getScreenFlowData is called on that type; any other implementation raises a
        // ClassCastException here.
        printFlowData(((ScreenFlowManagerImpl) WebUtil.getScreenFlowManager(context)).getScreenFlowData(), out);
        printNavData(WebUtil.getNavigator(context), out);
        printProtectedURL(out);
    }

    /**
     * Wraps msg in an H3 heading, styled blue in the System font, so each section stands out.
     */
    private String getH3(String msg) {
        return "<H3><font face=\"System\" color=#0000FF>" + msg + "</font></H3>";
    }

    /**
     * 顯示WEB流程資料.<br>
     *
     * @param data 流程資料
     */
    private void printFlowData(ScreenFlowData data, PrintWriter out) {
        // URL Mappings
        out.println(getH3("URL MAPPING"));
        // Entries print in the map's key iteration order, not sorted.
        Iterator it = data.urlMappings.keySet().iterator();
        out.println("<OL>");
        while (it.hasNext()) {
            String url = (String) it.next();
            UrlMapping scr = (UrlMapping) data.urlMappings.get(url);
            // The action part is empty when no request handler is configured, so a plain mapping
            // prints only [ url -> screen ].
            String action = (scr.getRequestHandler() == null ? "" : " action = <font color=#000080>" + scr.getRequestHandler() + "</font>");
            out.println("  <LI>[ " + url + " -> " + scr.getScreen() + " ] " + action);
            // Only flow-mapped entries get a nested list of result keys and the screens they lead
            // to, printed as e.g. 'ok' - home.
            if (scr.isFlowMapped()) {
                Iterator rit = scr.getResultMapping().keySet().iterator();
                out.println("<UL>Result mapping:<UL>");
                while (rit.hasNext()) {
                    String ret = (String) rit.next();
                    String screen = (String) scr.getResultMapping().get(ret);
                    out.println("<li>          '" + ret + "' - " + screen);
                }
                out.println("</UL></UL>");
            }
            out.println("  </LI>");
        }
        out.println("</OL>");

        // Exception Mappings
        out.println(getH3("EXCEPTION MAPPING"));
        out.println("<OL>");
        it = data.exceptionMappings.keySet().iterator();
        while (it.hasNext()) {
            String className = (String) it.next();
            String screen = (String) data.exceptionMappings.get(className);
            out.println("  <LI>" + className + " -> " + screen + "</LI>");
        }
        out.println("</OL>");

        // Screen Mappings
        out.println(getH3("SCREEN MAPPING"));
        it = data.screenMappings.keySet().iterator();
        out.println("<OL>");
        while (it.hasNext()) {
            String screen = (String) it.next();
            String page = (String) data.screenMappings.get(screen);
            out.println("  <LI>" + screen + " -> " + page + "</LI>");
        }
        out.println("</OL>");
    }

    /**
     * 輸出Navigator內容資訊.<br>
     *
     * @param nav 瀏覽器對象
     */
    private void printNavData(Navigator nav, PrintWriter out) {
        out.println(getH3("NAVIGATOR"));
        out.println("<pre>");
        // Relies on Navigator's toString for the content; pre keeps its line breaks and spacing.
        out.println(nav);
        out.println("</pre>");
    }

    /**
     * 輸出真正受控制的URL表.<br>
     */
    private void printProtectedURL(PrintWriter out) {
        out.println(getH3("PROTECTED URL"));

        Set set = WebUtil.getProtectedURL(this.context);
        // A null set and an empty set print different markers, [null] versus [empty], so a missing
        // table can be told apart from an empty one.
        if (set == null) {
            out.println("[null]");
            return;
        }

        if (set.isEmpty()) {
            out.println("[empty]");
            return;
        }

        Iterator it = set.iterator();
        out.println("<UL>");
        while (it.hasNext()) {
            out.println("<LI>" + it.next() + "</LI>");
        }
        out.println("</UL>");
    }
}
