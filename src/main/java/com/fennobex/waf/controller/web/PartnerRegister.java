/*
 * Reads the partner team list from a servlet-context init parameter and splits it into a string
 * array.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.Text;
import com.fennobex.waf.util.Debug;

import javax.servlet.ServletContext;

public class PartnerRegister {
	
	public final static String PN_PARTNER_TEAM = "nstc/webgate/partners";
	
	private ServletContext context;
	
	public PartnerRegister(ServletContext sc){
		context = sc;
	}
	
	public String[] getTeam(){
		String parameter = context.getInitParameter(PN_PARTNER_TEAM);
		
		// Logs the raw parameter value before it is split.
		Debug.println("[" + getClass().getName() + ".getTeam]  {" + parameter + "}");
		
		return Text.getStringArray(parameter);
	}	

}
