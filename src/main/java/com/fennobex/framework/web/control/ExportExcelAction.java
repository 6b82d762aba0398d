/*
 * Turns a JSON description of a grid (column mapping, optional grouped header rows and records)
 * into an .xls workbook and streams it to the HTTP response as a download. execute sets the
 * download headers and calls export. export builds the workbook from a template or a blank sheet,
 * finds the "#TABLE" cell as the table origin, and writes header and record rows there. It then
 * saves the workbook to a temporary file, copies that file to the response and deletes it. The
 * workbook and the per-DataType style map are instance state shared by these methods, so
 * createHSSFWorkbook must run before write or any style lookup.
 */
package com.fennobex.framework.web.control;

import com.fennobex.framework.web.model.DataType;
import com.fennobex.framework.web.util.WebUtils;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导出EXCEL表格
 * 
 */
public class ExportExcelAction extends ActionSupport {

    /**
     * Used only by export, to log failures while building the sheet.
     */
    private static Logger logger = LoggerFactory.getLogger(ExportExcelAction.class);

    // json对象中的部分key
    private final static String HEADER_MAPPER = "headerMapper";

    /**
     * Optional key under headerMapper. Each element is an array of {value, colspan} objects and
     * becomes one merged header row above the column titles.
     */
    private final static String GROUP_ROWS = "groupRows";

    /**
     * Required key under headerMapper. Each element gives one column's title (value), the record
     * key to read (dataIndex) and its dataType.
     */
    private final static String DATA_INDEX_MAPPING = "dataIndexMapping";

    /**
     * Top-level array of record objects, one sheet row each, read by the keys named in the
     * dataIndex entries.
     */
    private final static String RECORDS = "records";

    private final static String DATA_INDEX = "dataIndex";

    private final static String COL_SPAN = "colspan";

    private final static String GRID_HEADER = "value";

    private final static String DATA_TYPE = "dataType";

    // 模板表格开始位置标志
    private final static String FLAG = "#TABLE";

    // 模板所在目录
    private final static String TEMPLATE_DIRECTORY = "template";

    // 默认表格输出文件名
    private final static String DEFAULT_OUT_FILE_NAME = "EXCEL.xls";

    // 模板名称
    private final static String DEFAULT_TEMPLATE_NAME = "TEMPLATE.xls";

    /**
     * Raw JSON text, parsed with JSONObject.fromObject in export.
     */
    private String exportContent;

    /**
     * Always ends in ".xls" once the setter has run, which export relies on when it cuts the last
     * four characters for the sheet name.
     */
    private String outFileName;

    /**
     * Filled lazily by getTemplateDir and cached afterwards.
     */
    private String templateDir;

    private String templateName;

    /**
     * Passed to the sheet as its default column width.
     */
    private int defaultColumnWidth = 12;

    // 将要写入的sheet索引
    private int sheetIndex = 0;

    /**
     * Created per export call and set back to null after the file has been streamed.
     */
    private HSSFWorkbook wb = null;

    /**
     * Maps each DataType to one style of the current workbook. It is rebuilt with every workbook
     * because a cell style cannot be shared between workbooks.
     */
    private Map cellStyleMap = null;

    /**
     * 方法执行入口
     */
    public String execute() throws Exception {
        // Returns null so Struts renders no result page, because the body is written straight to
        // the response. Exceptions are only printed, never rethrown.
        try {
            HttpServletResponse response = ServletActionContext.getResponse();
            // Clears any buffered output and headers before the download headers are set.
            response.reset();
            response.setContentType("application/x-download");
            String fileName = this.getOutFileName();
            // A null name means the setter was never called, and then nothing is exported.
            if (fileName != null) {
                String agent = ServletActionContext.getRequest().getHeader("user-agent");
                // The name goes through BaseAction.getEncodeFileName, together with the User-Agent
                // header, before it is placed in Content-Disposition.
                fileName = BaseAction.getEncodeFileName(agent, fileName);

                response.setHeader("Pragma", "public");
                response.setHeader("Cache-Control", "public");
                response.addHeader("Content-Disposition", "attachment;filename=" + fileName);

                this.export(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建workbook
     * 
     * @throws IOException
     */
    private void createHSSFWorkbook() throws IOException {
        // Null when no acceptable template exists, in which case a blank workbook is built.
        File file = getTemplateFile();

        if (file != null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // The template's existing sheets, text and styles become the starting point of the
                // output.
                wb = new HSSFWorkbook(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            wb = new HSSFWorkbook();
            // A blank workbook has no sheets, so one is added to make sheet index 0 valid for
            // export.
            wb.createSheet();
        }

        // Must run after wb is assigned, because each style is created inside that workbook.
        createHSSFCellStyles();
    }

    /**
     * 写入输出流
     * 
     * @param response
     */
    public void export(HttpServletResponse response) throws IOException {
        try {
            // 1. 读取excel模板文件，创建workbook
            createHSSFWorkbook();

            // workbook未创建时直接返回
            if (wb == null) {
                return;
            }

            // Drops the ".xls" suffix, for example "report.xls" becomes the sheet name "report".
            String sheetName = this.outFileName.substring(0, this.outFileName.length() - 4);
            wb.setSheetName(sheetIndex, sheetName, HSSFWorkbook.ENCODING_UTF_16);
            HSSFSheet sheet = wb.getSheetAt((short) sheetIndex);
            sheet.setDefaultColumnWidth((short) defaultColumnWidth);

            // 2. 获取table开始行row,的位置
            int[] pos = getStartPosition(sheet, FLAG);

            // A malformed document, or one without headerMapper or records, throws here or in
            // write. The catch below then ends the call.
            JSONObject jsonObj = JSONObject.fromObject(this.getExportContent());

            // 3. 写表格体数据
            this.write(sheet, pos, jsonObj);
        } catch (Exception e) {
            // The error is logged and nothing is streamed, so the client receives only the headers
            // set in execute.
            logger.error("创建表格对象出错", e);
            return;
        }

        // Saving to a file first gives a known byte length for Content-Length.
        File tmpFile = restoreHTSheet();

        response.setContentLength((int) tmpFile.length());
        this.restoreStream(tmpFile, response.getOutputStream());
        // Pushes any remaining buffered bytes and headers to the client.
        response.flushBuffer();

        // remove temporary file
        tmpFile.delete();
        // clear workbook
        wb = null;
    }

    /**
     * 将workbook写入临时文件
     */
    private File restoreHTSheet() throws IOException {
        // Returns the temporary file for export to measure, stream and delete.
        File tmpFile = getTmpFile();
        FileOutputStream fous = new FileOutputStream(tmpFile);
        wb.write(fous);
        fous.close();

        return tmpFile;
    }

    /**
     * direct binary stream transfer
     * 
     * @param fileInst
     *            -- temporary file indicator
     * @param ous
     *            -- outer output stream
     */
    private void restoreStream(File fileInst, OutputStream ous) throws IOException {
        // Wraps the servlet stream so FileChannel.transferTo can copy the file's bytes without an
        // explicit read/write loop. Closing this channel also closes the wrapped response stream.
        WritableByteChannel wbcInst = Channels.newChannel(ous);
        FileChannel fileChannelInst = new FileInputStream(fileInst).getChannel();
        fileChannelInst.transferTo(0, fileChannelInst.size(), wbcInst);
        wbcInst.close();
        fileChannelInst.close();
    }

    /**
     * 获取模板文件, 只取web应用template目录下的文件
     * 
     * @return
     */
    private File getTemplateFile() throws IOException {
        // A plain concatenation, so the directory is expected to end with a separator, as the
        // default from getTemplateDir does.
        File f = new File(this.getTemplateDir() + this.getTemplateName());
        // The file is used only if it is a regular existing file and WebUtils.isInFolder accepts
        // it for the web app's template folder. Anything else yields null.
        if (f.isFile() && f.exists() && WebUtils.isInFolder(f,
                WebUtils.getWebAppPath(ServletActionContext.getServletContext()) + TEMPLATE_DIRECTORY)) {
            return f;
        } else {
            return null;
        }
    }

    /**
     * @param sheet
     * @param pos
     * @param jsonObj
     */
    private void write(HSSFSheet sheet, int[] pos, JSONObject jsonObj) {
        // 头部信息行数
        JSONObject jsonHeader = jsonObj.getJSONObject(HEADER_MAPPER);
        // Counts the grouped header rows. It stays 0 when groupRows is absent.
        int groupRowCount = 0;
        JSONArray groupRowsHeaders = null;
        if (jsonHeader.containsKey(GROUP_ROWS)) {
            groupRowsHeaders = jsonHeader.getJSONArray(GROUP_ROWS);
            if (groupRowsHeaders != null) {
                groupRowCount += groupRowsHeaders.size();
            }
        }
        // 普通表头信息
        JSONArray dataIndexHeader = jsonHeader.getJSONArray(DATA_INDEX_MAPPING);
        // 记录集
        JSONArray jsonRecords = jsonObj.getJSONArray(RECORDS);
        // A single style object serves every header cell, so all headers share the same border,
        // fill and alignment.
        HSSFCellStyle style = wb.createCellStyle();

        // 创建多余行数和移动行数
        int rowCount = jsonRecords.size() + groupRowCount + 1;
        // Moves the two template rows just below the flag row down by rowCount-1. For example,
        // with the flag in row 3 and rowCount 7, rows 4-5 move to 10-11 and the table fills rows
        // 3-9. Template rows further down are not shifted.
        sheet.shiftRows(pos[0] + 1, pos[0] + 2, rowCount - 1, true, false);

        // 填充标题
        int j, k, m, n, i = pos[0]; // row 0
        // Row m is a group header while m < groupRowCount, the column-title row when m ==
        // groupRowCount, and record m-groupRowCount-1 after that.
        for (m = 0; m < rowCount; m++) {
            // Row i+0 re-creates the flag row, so the "#TABLE" marker is replaced by the first
            // table row.
            HSSFRow row = sheet.createRow(i + m);
            if (m < groupRowCount) {// group header
                JSONArray groupRowsHeader = groupRowsHeaders.getJSONArray(m);
                j = pos[1];
                int size = groupRowsHeader.size();
                // k walks the JSON entries and n walks the sheet columns. n moves an extra
                // colspan-1 after each span, so with spans 2,2,2 the entries start at columns j,
                // j+2 and j+4.
                for (k = 0, n = 0; k < size; k++, n++) {
                    HSSFCell cell = row.createCell((short) (j + n));
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                    String s = groupRowsHeader.getJSONObject(k).getString(GRID_HEADER);
                    fillHeaderCell(cell, groupRowsHeader.getJSONObject(k), style, s);
                    // 最上面分组行跨列和合并的处理
                    int colSpan = groupRowsHeader.getJSONObject(k).getInt(COL_SPAN);
                    if (colSpan > 1) {
                        // Creates the extra columns a span covers and gives them the same bordered
                        // header style, so every cell under the merge is styled.
                        for (int col = j + n + 1; col < j + n + colSpan; col++) {
                            HSSFCell cel = row.createCell((short) col);
                            cel.setEncoding(HSSFCell.ENCODING_UTF_16);
                            fillHeaderCell(cel, null, style, "");
                        }
                        // 合并跨越列
                        sheet.addMergedRegion(new Region(i + m, (short) (j + n), i + m,
                                (short) (j + n + colSpan - 1)));
                        // Moves n to the last column of the span. The loop's n++ then lands on the
                        // next free column.
                        n += (colSpan - 1);
                    }
                }
            } else {
                j = pos[1]; // col
                // Record rows and the title row have one cell per dataIndexMapping entry, so their
                // widths match the group spans only if the colspans add up to this count.
                int cellCount = dataIndexHeader.size();
                for (n = 0; n < cellCount; n++) {
                    HSSFCell cell = row.createCell((short) (j + n));
                    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                    // 普通标题处理
                    if (m == groupRowCount) {
                        String s = dataIndexHeader.getJSONObject(n).getString(GRID_HEADER);
                        fillHeaderCell(cell, dataIndexHeader.getJSONObject(n), style, s);
                    } else { // 填充数据
                        JSONObject record = jsonRecords.getJSONObject(m - groupRowCount - 1);
                        // optString yields an empty string when a record lacks the key, so missing
                        // fields become blank cells.
                        String s = record.optString(dataIndexHeader.getJSONObject(n).getString(DATA_INDEX));
                        // The null style argument is ignored; fillRecordCell looks up the style
                        // for the column's dataType.
                        fillRecordCell(cell, dataIndexHeader.getJSONObject(n), null, s);
                    }
                }
            }
        }
    }

    /**
     * 填充标题
     * 
     * @param headerCell
     * @param jsonObj
     * @param style
     * @param value
     */
    private void fillHeaderCell(HSSFCell headerCell, JSONObject jsonObj, HSSFCellStyle style,
            String value) {
        // The shared header style is changed again on every call. The result is the same each
        // time, so the repeated setup is harmless.
        setCellBorder(style, true, true, true, true);

        // Null or whitespace-only titles become empty cells.
        if (value == null || "".equals(value.trim())) {
            headerCell.setCellValue("");
        } else {
            headerCell.setCellValue(value);
        }

        setHeaderStyle(style);
        headerCell.setCellStyle(style);
    }

    /**
     * 填充数据记录
     * 
     * @param conCell
     * @param jsonObj
     * @param cellStyle
     * @param value
     */
    private void fillRecordCell(HSSFCell conCell, JSONObject jsonObj, HSSFCellStyle cellStyle,
            String value) {
        // The column's dataType picks the conversion and number format. Types with no own style
        // fall back to the OTHER style in getHSSFCellStyle.
        DataType type = DataType.get(jsonObj.getString(DATA_TYPE));
        // The style is shared by all cells of this type, so the format applied below affects every
        // such cell in the sheet.
        HSSFCellStyle style = getHSSFCellStyle(type);
        setCellBorder(style, true, true, true, true);

        if (DataType.MONEY.equals(type)) { // 金额类型
            if (value == null || "".equals(value.trim())) {
                conCell.setCellValue("");
            } else {
                // Thousands separators are removed first, for example "1,504,710,394.05" becomes
                // 1504710394.05. Text that is still not numeric makes Double.valueOf throw, which
                // aborts the whole export.
                String res = Pattern.compile(",").matcher(value).replaceAll("").trim();
                double doubleValue = Double.valueOf(res);
                conCell.setCellValue(doubleValue);
            }

            setMoneyStyle(style);
        } else if (DataType.RATE.equals(type)) { // 百分比类型
            if (value == null || "".equals(value.trim())) {
                conCell.setCellValue("");
            } else {
                // Unlike MONEY, no commas are stripped. A value such as "0.05" displays as 0.0500.
                double doubleValue = Double.valueOf(value);
                conCell.setCellValue(doubleValue);
            }

            setRateStyle(style);
        } else if (DataType.DATE.equals(type)) { // 日期型
            // Stored as the string received. Only the date pattern is put on the style.
            conCell.setCellValue(value);
            setDateStyle(style);
        } else if (DataType.NUMBER.equals(type)) { // 数字型
            if (value == null || "".equals(value.trim())) {
                conCell.setCellValue("");
            } else {
                double doubleValue = Double.valueOf(value);
                conCell.setCellValue(doubleValue);
            }

            setNumberStyle(style);
        } else { // 默认类型
            // Any other type is written as plain text, left aligned.
            conCell.setCellValue(value);
            setDefaultStyle(style);
        }

        conCell.setCellStyle(style);
    }

    /**
     * 设置单元格边框
     * 
     * @param style
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private void setCellBorder(HSSFCellStyle style, boolean left, boolean top, boolean right,
            boolean bottom) {
        // Each flag adds a thin line on that side. Every caller here passes true for all four
        // sides.
        if (bottom) {
            style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        }
        if (left) {
            style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        }
        if (right) {
            style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        }
        if (top) {
            style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        }
    }

    /**
     * 默认风格设置
     * 
     * @param style
     */
    private void setDefaultStyle(HSSFCellStyle style) {
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
    }

    /**
     * 表格头部风格设置
     * 
     * @param style
     */
    private void setHeaderStyle(HSSFCellStyle style) {
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        // 调色板索引31
        style.setFillForegroundColor(HSSFColor.LIGHT_CORNFLOWER_BLUE.index);
        // A solid pattern is needed for the foreground fill colour to appear.
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    }

    /**
     * 设置金额风格
     * 
     * @param style
     */
    private void setMoneyStyle(HSSFCellStyle style) {
        // getFormat returns the index of the pattern and adds it to the workbook's format table
        // the first time it is seen. For example, 2029224478624.18 displays as
        // 2,029,224,478,624.18.
        HSSFDataFormat format = wb.createDataFormat();
        style.setDataFormat(format.getFormat("#,##0.00"));
        style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
    }

    /**
     * Shows rate values with four fixed decimals, right aligned.
     */
    private void setRateStyle(HSSFCellStyle style) {
        HSSFDataFormat format = wb.createDataFormat();
        style.setDataFormat(format.getFormat("0.0000"));
        style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
    }

    /**
     * Keeps Excel's general number format and only right-aligns the value.
     */
    private void setNumberStyle(HSSFCellStyle style) {
        style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
    }

    /**
     * 设置日期样式
     * 
     * @param style
     */
    private void setDateStyle(HSSFCellStyle style) {
        HSSFDataFormat format = wb.createDataFormat();
        style.setDataFormat(format.getFormat("yyyy-MM-dd"));
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
    }

    /**
     * 设置表格开始位置
     * 
     * @param sheet
     * @param flag
     * @return
     */
    private int[] getStartPosition(HSSFSheet sheet, String flag) {
        // Scans rows top to bottom and cells left to right, and stops at the first cell whose
        // string value equals the flag.
        int i, j;
        int lastRowNum = sheet.getLastRowNum(); // 模板文件的总行数

        HSSFRow row = null;
        int[] pos = { 0, 0 };
        for (i = 0; i <= lastRowNum; i++) {
            row = sheet.getRow(i);
            if (row != null) {
                int lastCellNum = row.getLastCellNum(); // 最后一列的列号
                HSSFCell cell = null;
                for (j = 0; j <= lastCellNum; j++) {
                    cell = row.getCell((short) j);
                    if (cell != null && flag.equals(cell.getStringCellValue())) {
                        pos[0] = i;
                        pos[1] = j;
                        return pos;
                    }
                }
            }
        }
        // Reached when no cell holds the flag, so the table starts at row 0, column 0, as it
        // always does for a blank workbook.
        return pos;
    }

    /**
     * Returns null before any styles exist. A type without its own entry falls back to the OTHER
     * style.
     */
    protected HSSFCellStyle getHSSFCellStyle(DataType dataType) {
        if (cellStyleMap == null) {
            return null;
        }

        HSSFCellStyle style = (HSSFCellStyle) this.cellStyleMap.get(dataType);
        if (style == null) {
            return (HSSFCellStyle) this.cellStyleMap.get(DataType.OTHER);
        } else {
            return style;
        }
    }

    /**
     * 创建单元格的样式，每种数据类型一个
     */
    protected void createHSSFCellStyles() {
        // Creates one fresh style per DataType value. fillRecordCell then sets each style's
        // borders and format in place.
        cellStyleMap = new HashMap();
        DataType[] types = DataType.values();
        HSSFCellStyle style;
        for (int i = 0; i < DataType.values().length; i++) {
            DataType t = types[i];
            style = wb.createCellStyle();
            cellStyleMap.put(t, style);
        }
    }

    /**
     * 文件名处理
     */
    public String getOutFileName() {
        return outFileName;
    }

    public void setOutFileName(String outFileName) {
        // A missing or blank name becomes "EXCEL.xls", "report" becomes "report.xls", and a name
        // already ending in ".xls" in any letter case is kept unchanged.
        if (outFileName == null || "".equals(outFileName.trim())) { // 没传递或空字符串

            this.outFileName = DEFAULT_OUT_FILE_NAME;
        } else if (!outFileName.toLowerCase().endsWith(".xls")) {
            this.outFileName = outFileName + ".xls";
        } else {
            this.outFileName = outFileName;
        }
    }

    /**
     * 模板处理
     */
    public String getTemplateName() {
        // 模板文件名
        if (templateName == null || "".equals(templateName.trim())) {
            // Normalizes the name the same way as setOutFileName and stores the result back in the
            // field.
            templateName = DEFAULT_TEMPLATE_NAME;
        } else if (!templateName.toLowerCase().endsWith(".xls")) {
            templateName = templateName + ".xls";
        }

        // A name whose file does not exist in the template directory falls back to "TEMPLATE.xls".
        // getTemplateFile still checks that this file exists.
        if (!(new File(getTemplateDir() + templateName)).exists()) {
            templateName = DEFAULT_TEMPLATE_NAME;
        }

        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateDir() {
        // 模板文件存放路径
        if (templateDir == null || "".equals(templateDir.trim())) {
            // With no directory given, it defaults to the web application's path.
            templateDir = WebUtils.getWebAppPath(ServletActionContext.getServletContext());
            if (templateDir != null) {
                // Adds a separator on both sides of "template", so a template name can be appended
                // directly.
                templateDir = templateDir + File.separator + TEMPLATE_DIRECTORY + File.separator;
            }
        }
        return templateDir;
    }

    public void setTemplateDir(String templateDir) {
        this.templateDir = templateDir;
    }

    /**
     * 表格数据内容处理
     */
    public String getExportContent() {
        return exportContent;
    }

    public void setExportContent(String exportContent) {
        this.exportContent = exportContent;
    }

    public File getTmpFile() {
        File tmpFile = null;
        try {
            // The cast turns the random value, always below 1, into 0 before the multiplication,
            // so the prefix is "EXCEL_0". createTempFile still adds its own unique part to the
            // name.
            tmpFile = File.createTempFile("EXCEL_".concat(String.valueOf(((int) Math.random()) * 100)), ".tmp");
        } catch (IOException e) {
            // Returns null when the file cannot be created.
            e.printStackTrace();
        }

        return tmpFile;
    }

    public static void main(String[] args) throws IOException {
        // Builds sample JSON and sets the action's properties. It never calls export, so no
        // workbook is written.
        ExportExcelAction ea = new ExportExcelAction();
        boolean isGroupHeader = false;
        String json = null;
        // The false flag selects the flat sample: five columns, one record, and two money columns.
        if (!isGroupHeader) {
            json = "{'headerMapper':{   'dataIndexMapping':[" + "      {'dataIndex':'p1','value':'日期','width':80,'dataType':''},"
                    + "      {'dataIndex':'p2','value':'账号','width':80,'dataType':''},"
                    + "      {'dataIndex':'p3','value':'户名','width':140,'dataType':''},"
                    + "      {'dataIndex':'p4','value':'账面余额','width':120,'dataType':'money'},"
                    + "      {'dataIndex':'p5','value':'可用余额','width':120,'dataType':'money'}    ]  },'records':["
                    + "   {'p1':'2009-12-17','p2':'1234567','p3':'示例公司','p4':2029224478624.18,"
                    + "'p5':2029224478624.18}" + " ]}";
        } else {
            // The grouped sample has one group row with three two-column spans over six columns,
            // followed by five records whose amounts carry no thousands separators.
            json = "{'headerMapper':{"
                    + "   'groupRows':["
                    + "      [{'value':'','colspan':2},{'value':'内部转账','colspan':2},{'value':'对外付款','colspan':2}]"
                    + "   ],"
                    + "   'dataIndexMapping':["
                    + "      {'dataIndex':'custNo','value':'成员单位编号','width':120,'dataType':''},"
                    + "      {'dataIndex':'custName','value':'成员单位名称','width':160,'dataType':''},"
                    + "      {'dataIndex':'1_amount','value':'金额','width':140,'dataType':'money'},"
                    + "      {'dataIndex':'1_count','value':'笔数','width':100,'dataType':'number'},"
                    + "      {'dataIndex':'2_amount','value':'金额','width':140,'dataType':'money'},"
                    + "      {'dataIndex':'2_count','value':'笔数','width':100,'dataType':'number'}"
                    + "   ]},'records':["
                    + "   {'custNo':'20090807001','custName':'示例公司科技股份有限公司','1_amount':'56987','1_count':'17','2_amount':'1504710394.05','2_count':'100039'},"
                    + "   {'custNo':'20090808002','custName':'样例集团','1_amount':'454596.81','1_count':'37','2_amount':'49062.86','2_count':'102'},"
                    + "   {'custNo':'8001','custName':'测试电力-ab','1_amount':'','1_count':'','2_amount':'51300','2_count':'12'},"
                    + "   {'custNo':'20091106','custName':'北京示例公司test','1_amount':'','1_count':'','2_amount':'1320.26','2_count':'834'},"
                    + "   {'custNo':'合计','custName':'','1_amount':511583.81,'1_count':54,'2_amount':1504812077.17,'2_count':100987}" + "]}";
        }

        ea.setExportContent(json);

        String path = "D:\\网银交易及状态统计表.xls";
        String templateName = "TEMPLATE.xls";
        // Points the template lookup at a local folder instead of the web application's path.
        ea.setTemplateDir("D:\\");
        ea.setTemplateName(templateName);
        ea.setOutFileName("网银交易及状态统计表");
        System.out.println(path);
        File file = new File(path);
        // Opening the stream creates or truncates the file, leaving it empty.
        new FileOutputStream(file);
    }
}
