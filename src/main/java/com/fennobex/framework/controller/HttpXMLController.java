/*
 * Spring MVC controller that pulls a Caller and a BizEvent out of the XML in the dataMap request
 * parameter and passes both to the injected EventServer. It then writes the resulting
 * BizEventResponse as XStream XML, inside an Nstc.Framework element, directly to the response. Any
 * Throwable is turned into a failure response, so errors still produce a reply.
 */
package com.fennobex.framework.controller;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.server.EventServer;
import com.fennobex.util.TextFormat;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * <p>
 * Description: HTTP(XML)请求Controller .
 * <p>
 */
public class HttpXMLController extends AbstractController {

	private EventServer eventServer;

	protected ModelAndView handleRequestInternal(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		// On top of XStream's default security setup, only classes under the com.fennobex package
		// tree may be deserialized.
		xstream.allowTypesByWildcard(new String[] { "com.fennobex.**" });
		BizEventResponse outResult = new BizEventResponse();
		try {

			String strData = request.getParameter("dataMap");

			strData = parseXMLData(strData, "Nstc.Framework");
			// The mark is the class's full name, which XStream uses by default as that type's
			// element name, so the rewrapped text deserializes as a Caller.
			String strCaller = parseXMLData(strData, Caller.class.getName());
			String strProject = parseXMLData(strData, BizEvent.class.getName());

			Caller caller = (Caller) xstream.fromXML(strCaller);
			BizEvent bizEvent = (BizEvent) xstream.fromXML(strProject);

			outResult = eventServer.execute(caller, bizEvent);

		} catch (Throwable e) {
			e.printStackTrace();
			outResult.failure(e.getMessage());
			// Code -999 flags a failure caught here, whether it came from parsing or from the
			// EventServer.
			outResult.setResultCode("-999");
		}

		response.setContentType("text/html; charset=GBK");
		response.getWriter().write("dataMap=<Nstc.Framework>\n" + xstream.toXML(outResult) + "\n</Nstc.Framework>");

		// Returning null tells Spring that the response is already written and no view is
		// rendered.
		return null;
	}

	public void setEventServer(EventServer eventServer) {
		this.eventServer = eventServer;
	}

	private String parseXMLData(String str, String mark) {
		return "<" + mark + ">" + TextFormat.getMarkedText(str, mark) + "</" + mark + ">";
	}
}
