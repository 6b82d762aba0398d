package com.fennobex.test.web;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.ServletActionContext;

import com.fennobex.framework.web.control.BaseAction;
import com.fennobex.framework.web.model.Report;

/**
 * A user's action that hands a report of people to the print queue and answers its key.
 */
public class QueueReportAction extends BaseAction {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String execute() throws Exception {
		Thread.sleep(2);
		Report r = new Report();
		r.setReportFile("people");
		Map row = new HashMap();
		row.put("name", name);
		r.setList(Arrays.asList(new Object[] { row }));
		Map params = new HashMap();
		params.put("title", "People of " + name);
		r.setMap(params);
		setReport(r);
		ServletActionContext.getResponse().getWriter().write(r.getKey());
		return null;
	}
}
