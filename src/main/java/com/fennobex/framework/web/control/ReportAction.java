/*
 * Prints a report queued in the HTTP session. It finds the Report in the session's print queue
 * whose key equals reportKey, optionally overrides its template name, and renders the matching
 * .jasper file under the web application's report path through ReportUtil.output. No match, a
 * blank template name, or any exception while printing is written as a plain message to the
 * response. Subclasses can hook invokeAfterPrint or override getReport and getWebPath.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.web.model.Report;
import com.fennobex.framework.web.util.ReportUtil;
import com.fennobex.framework.web.util.WebUtils;
import com.fennobex.util.CastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAction  {
	private static Logger logger = LoggerFactory.getLogger(ReportAction.class);
	private String reportKey;
	private String reportFileName;
	
	public String execute() {

        Report report = getReport();
		if (report == null) {
			error("打印超时");
		} else {
            // The print time is set before the template check, so failed attempts update it too.
            report.setLastPrintTime(new Date());
            if(CastUtil.toNotEmptyString(report.getReportFile())==null) {
                error("模板名称为空，请与管理员联系");
            } else {
                try {
                    print(report);
                    // Runs only when print returns without an exception.
                    invokeAfterPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("打印失败,打印文件:{},共{}个参数,{}行记录,失败原因:{}", new Object[]{report.getReportFile(), new Integer(report.getMap().size()),
                            new Integer(report.getList().size()), e.getMessage()});
                    error(e.getMessage());
                }
            }
		}
		return null;
	}
	
	protected void invokeAfterPrint() {}
	
	@SuppressWarnings("unchecked")
	protected Report getReport() {
		HttpSession session = ServletActionContext.getRequest().getSession();
		List list = (List) session.getAttribute(WebUtils.PRINT_QUEUE);
		if (list != null) {
            for(Iterator iterator=list.iterator();iterator.hasNext();)
            {
                Report rpt=(Report)iterator.next();
				if (reportKey!=null&&reportKey.equals(rpt.getKey())) {
                    if(CastUtil.toNotEmptyString(reportFileName)!=null)  {
                        rpt.setReportFile(reportFileName);
                    }
					return rpt;
				}
			}
		}
		return null;
	}
	
	private void error(String errString) {
		try {
			HttpServletResponse response = ServletActionContext.getResponse();
            // The message is sent as UTF-8 HTML; a failure while writing is only printed.
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(errString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void print(Report report) throws IOException, JRException
     {
		// Null data is replaced with empty collections so ReportUtil.output always receives a list
		// and a map.
		if (report.getList() == null) {
			report.setList(Collections.EMPTY_LIST);
		}
		if (report.getMap() == null) {
			report.setMap(Collections.EMPTY_MAP);
		}
        final String postfix=".jasper";
		String webPath = getWebPath();
        // Occurrences of the suffix are stripped and one is appended, so "sales" and
        // "sales.jasper" both resolve to sales.jasper.
        File file = new File(webPath + ReportUtil.REPORT_PATH + File.separator + report.getReportFile().replaceAll(postfix,"") + postfix);
		// The resolved file must lie inside the report folder before anything is written to the
		// response.
		if (!WebUtils.isInFolder(file, webPath + ReportUtil.REPORT_PATH)) {
			throw new IOException("报表名称无效: " + report.getReportFile());
		}
		HttpServletResponse response = ServletActionContext.getResponse();
		HttpServletRequest request = ServletActionContext.getRequest();
		ReportUtil.output(request,response, report.getMap(), report.getList(), file);
	}
	
	/**
	 * 获取当前的WEB路径。
	 */
	protected String getWebPath() {
		return WebUtils.getWebAppPath(ServletActionContext.getServletContext());
	}
	

	public String getReportKey() {
		return reportKey;
	}

	public void setReportKey(String reportKey) {
		this.reportKey = reportKey;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

}
