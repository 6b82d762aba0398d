/*
 * Serializable filter contract: it is given the servlet context and then examines a request
 * together with its URL.
 */
package com.fennobex.waf.controller.web;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public interface RequestFilter extends Serializable {

    void setServletContext(ServletContext context);

    void doFilt(HttpServletRequest req, String url) throws Exception;

}
