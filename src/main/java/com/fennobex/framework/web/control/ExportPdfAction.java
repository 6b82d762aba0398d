/*
 * Turns table content posted from the browser into a PDF report. JsonToHtml converts the content
 * and title to HTML, which is parsed into a dom4j document, and the column widths are rescaled to
 * the page. An XSLT stylesheet then writes the document as a .jrxml file in the report directory.
 * ReportUtil.output then receives the .jasper file of the same base name, plus one row map per
 * data row read from the same document. The domDoc field carries the parsed table from
 * buildDocument through changeThWidth to getReportData, so export must run those steps in that
 * order; pageWidth and pageHeight are also changed during the request.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.web.util.JsonToHtml;
import com.fennobex.framework.web.util.ReportUtil;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.DocumentSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在线编辑的数据到出
 */
public class ExportPdfAction extends ActionSupport {
    private static Logger logger = LoggerFactory.getLogger(ExportPdfAction.class);

    /**
     * Compared case-insensitively with paperStyle; any other value, including null, keeps the
     * landscape defaults.
     */
    private static final String PORTRAIT = "portrait";

    // 报表模版目录
    private String reportDir;
    //报表名称
    private String reportName;
    //表格的文本
    private String reportContent;
    //报表的格式，有纵向(portrait)和横向两种
    private String paperStyle;
    private String reportTitle = "";
    /**
     * Defaults give a page 842 wide by 595 high; setPortrait swaps them for portrait output.
     */
    private String pageWidth = "842";
    private String pageHeight = "595";
    /**
     * Set by buildDocument, edited in place by changeThWidth, then read by getReportData; it stays
     * null until buildDocument succeeds.
     */
    private Document domDoc;

    /**
     * Any exception from export is printed and swallowed; returning null tells Struts that no
     * result view follows, so the response body is left entirely to ReportUtil.output.
     */
    public String execute() throws Exception {
        try {
            HttpServletRequest request = ServletActionContext.getRequest();
            HttpServletResponse response = ServletActionContext.getResponse();
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "public");
            //生成
            export(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the two sizes, so the defaults become 595 wide by 842 high; a second call on the same
     * instance would restore landscape.
     */
    private void setPortrait() {
        String temp = pageWidth;
        this.pageWidth = pageHeight;
        this.pageHeight = temp;
    }

    /**
     * createJrxmlFile runs first so an invalid report name fails before any parsing. getReportData
     * runs after buildJrxml, so it sees the document with rescaled header widths and cloned header
     * cells, but it reads only rows that contain TD cells.
     */
    private void export(HttpServletRequest request, HttpServletResponse response) throws Exception {
        File jrxmlFile = createJrxmlFile();
        buildDocument();
        buildJrxml(jrxmlFile);
        File jasperFile = getJasperFile();
        ReportUtil.output(request, response, new HashMap(0), getReportData(), jasperFile);
    }

    private File getJasperFile() {
        // Uses the same directory and base name as the .jrxml written by createJrxmlFile.
        return new File(getReportDir() + "/" + reportName + ".jasper");
    }

    private File createJrxmlFile() throws IOException {
        File file = new File(getReportDir() + "/" + reportName + ".jrxml");
        // Throws before any delete when the resolved file lies outside the report path; an
        // existing .jrxml of that name is then replaced by an empty file.
        checkInReportDir(file);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    private void checkInReportDir(File file) throws IOException {
        // Checks against ReportUtil.getReportPath rather than getReportDir, so a custom reportDir
        // outside that path is rejected.
        if (!WebUtils.isInFolder(file, ReportUtil.getReportPath(ServletActionContext.getServletContext()))) {
            throw new IOException("报表名称无效: " + reportName);
        }
    }

    private void buildDocument() throws DocumentException {
        JsonToHtml jthtml = new JsonToHtml();
        String html = jthtml.parseToHTML(getReportContent(), getReportTitle());
        // parseText needs the generated HTML to be well-formed XML; otherwise DocumentException
        // propagates up to execute.
        domDoc = DocumentHelper.parseText(html);
    }

    private void buildJrxml(File file) throws Exception {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Orientation is applied before changeThWidth so the widths are scaled against the
            // swapped page width.
            if (PORTRAIT.equalsIgnoreCase(paperStyle)) {
                setPortrait();
            }
            changeThWidth(domDoc);

            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamResult xmlResult = new StreamResult(out);
            Source xmlSource = new DocumentSource(domDoc);
            // The stylesheet is loaded from the classpath relative to this class's package.
            InputStream in = getClass().getResourceAsStream("iReportTrans.xsl");
            StreamSource xsltSource = new StreamSource(in);
            Transformer transformer = tFactory.newTransformer(xsltSource);
            transformer.transform(xmlSource, xmlResult);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /*
    * 根据pdf显示区域的最大宽度，对每一列进行计算
    * */
    @SuppressWarnings("unchecked")
    private void changeThWidth(Document doc) {
        // Writes page size, title and reportName onto the root for the stylesheet. It then
        // rescales the headers: plain headers take shares of the printable width, spanning headers
        // take the sum of the columns they cover, and first-row plain headers are copied into row
        // two. Each plain TH must carry an integer width attribute.
        Element root = doc.getRootElement();
        root.addAttribute("pageWidth", pageWidth);
        // Leaves 60 of the page width out of the columns; for example, landscape 842 gives 782.
        int widthTotal = Integer.parseInt(pageWidth) - 60;
        root.addAttribute("pageHeight", pageHeight);

        //修改报表默认标题
        root.addAttribute("title", getReportTitle());
        root.addAttribute("reportName", reportName);

        //计算出没有跨列的单元格的宽度总和
        XPath xpath = doc.createXPath("sum(//TH[not(@colSpan)]/@width)");
        Double dbVal = (Double) xpath.evaluate(doc);
        //重新计算没有跨列的单元格的宽度
        List thList = doc.selectNodes("//TH[not(@colSpan)]");
        for (int n = 0; n < thList.size(); n++) {
            Element th = (Element) thList.get(n);
            Attribute att = th.attribute("width");
            String widthVal = att.getValue();
            //根据宽度总和的百分比，重新定义单元格的宽度
            double newWidth = Integer.parseInt(widthVal) / dbVal * widthTotal;
            Double dbNewWidth = new Double(newWidth);
            widthVal = Integer.toString(dbNewWidth.intValue());
            //给单元格保存新的宽度值
            att.setValue(widthVal);
        }
        //计算有跨列的单元格的宽度总和
        thList = doc.selectNodes("//TH[@colSpan]");
        if (thList.size() > 0) {
            for (int n = 0; n < thList.size(); n++) {
                Element th = (Element) thList.get(n);
                //保存此节点的宽度
                Attribute att = th.attribute("width");
                //保存此节点所有跨的列的列数，将要从这些列中算出此节点的宽度
                int colSpan = Integer.parseInt(th.attributeValue("colSpan"));
                // lastThNo is taken as the sum of colSpan over spanning TH whose XPath position is
                // below n+1, and it defaults to 0.
                xpath = doc.createXPath("sum(//TH[@colSpan and position()<" + Integer.toString(n + 1) + "]/@colSpan)");
                dbVal = (Double) xpath.evaluate(doc);
                int lastThNo = 0;
                if (dbVal != null) {
                    lastThNo = dbVal.intValue();
                }

                // Width is the sum of plain TH (no colSpan, no rowSpan) at positions lastThNo+1 to
                // lastThNo+colSpan; for the first spanning header with colSpan 2, that is
                // positions 1 and 2.
                StringBuffer sb = new StringBuffer();
                sb.append("sum(//TH[not(@colSpan) and not(@rowSpan) and position()>");
                sb.append(lastThNo);
                sb.append(" and position()<");
                sb.append(lastThNo + colSpan + 1);
                sb.append("]/@width)");
                xpath = doc.createXPath(sb.toString());
                dbVal = (Double) xpath.evaluate(doc);
                // A spanning header without a width attribute gets one added.
                if (att == null) {
                    th.addAttribute("width", Integer.toString(dbVal.intValue()));
                } else {
                    att.setValue(Integer.toString(dbVal.intValue()));
                }
            }
            // Runs only when spanning headers exist and expects at least two TR rows.
            Node tr1 = doc.selectSingleNode("//TR[position()=1]");
            Node tr2 = doc.selectSingleNode("//TR[position()=2]");
            List oneList = tr1.selectNodes("TH");
            //保持第一行一列所占的位置
            int tr2Pos = 0;
            for (int n = 0; n < oneList.size(); n++) {
                Element th = (Element) oneList.get(n);
                String colCount = th.attributeValue("colSpan");
                if (colCount == null) {
                    //复制到第二行的单元格以tmpNode标记
                    Element thNew = (Element) th.clone();
                    thNew.addAttribute("tmpNode", "true");
                    // Edits go through dom4j's live child list, so adding to tmp changes row two
                    // itself.
                    List tmp = ((Element) tr2).elements();
                    if (tmp.size() > tr2Pos) {
                        tmp.add(tr2Pos++, thNew);
                    } else {
                        tr2Pos++;
                        tmp.add(thNew);
                    }
                } else {
                    tr2Pos += Integer.parseInt(colCount);
                }
            }
        }
    }


    /**
     * Rows come from TBODY's TR when there is a TBODY, otherwise from the root's TR, and only rows
     * with a TD child become maps. Keys run field-1, field-2, and so on, and a cell with colSpan n
     * is followed by n-1 empty entries so that numbers stay aligned to columns. For example, cells
     * [x colSpan 3, y] give field-1=x, field-2="", field-3="", field-4=y.
     */
    private final List getReportData() {
        List rst = new ArrayList();
        if (domDoc == null) {
            return rst;
        }
        Element root = domDoc.getRootElement();
        Element tbody = (Element) root.selectSingleNode("TBODY");
        List trList;
        if (tbody == null) {
            trList = root.selectNodes("TR");
        } else {
            trList = tbody.selectNodes("TR");
        }
        for (int n = 0; n < trList.size(); n++) {
            Element tr = (Element) trList.get(n);
            Element test = (Element) tr.selectSingleNode("TD");
            if (test != null) {
                Map valMap = new HashMap();
                int tmp = 1;
                List tdList = tr.elements();
                for (int tdCount = 0; tdCount < tdList.size(); tdCount++) {
                    Element td = (Element) tdList.get(tdCount);
                    String val = td.getTextTrim();
                    valMap.put("field-" + Integer.toString(tmp++), val);
                    String colSpan = td.attributeValue("colSpan");
                    if (colSpan != null) {
                        int colCount = Integer.parseInt(colSpan);
                        for (int blankCount = 1; blankCount < colCount; blankCount++) {
                            valMap.put("field-" + Integer.toString(tmp++), "");
                        }
                    }
                }
                rst.add(valMap);
            }
        }

        return rst;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        // A null title is ignored, so the title stays at its empty default.
        if (reportTitle != null) {
            this.reportTitle = reportTitle;
        }
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        // A null or blank name is ignored and the previous value, initially null, is kept.
        if (reportName != null && !reportName.trim().equals("")) {
            this.reportName = reportName;
        }
    }

    public String getReportContent() {
        return reportContent;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getReportDir() {
        // A null or blank reportDir falls back to the servlet context's report path.
        if (reportDir == null || "".equals(reportDir.trim())) {
            return ReportUtil.getReportPath(ServletActionContext.getServletContext());
        }
        return reportDir;
    }

    public void setReportDir(String reportDir) {
        this.reportDir = reportDir;
    }

    public String getPaperStyle() {
        return paperStyle;
    }

    public void setPaperStyle(String paperStyle) {
        this.paperStyle = paperStyle;
    }

}
