/*
 * Resets the shared DomainManager singleton and re-initializes it from this command's servlet
 * context, then writes a confirmation paragraph; any failure during reset or init is rethrown as a
 * ServletException, so no confirmation is written.
 */
package com.fennobex.waf.controller.web.command;

import com.fennobex.waf.DomainManager;
import com.fennobex.waf.impl.CommandSupport;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重設命令.<br>
 *
 */
public class ResetCommandHandler extends CommandSupport {

    
    public void executeCommand(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // 重設Domain
            DomainManager domain = DomainManager.getInstance();
            domain.reset();
            domain.init(this.context);

            out.println("<p>初始化完毕。</p>");
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }
}
