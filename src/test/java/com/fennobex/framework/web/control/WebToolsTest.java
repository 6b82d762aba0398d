/*
 * Starts a WebApp on a fresh copy of the test resources and the template folder under
 * target/tools-web. The tests drive the framework's web tools over HTTP: the script loader, grid
 * export to XLS and PDF, queued report printing, the debug entry and request charset handling. All
 * tests share one web root, so files one test writes, such as report/grid.jasper or
 * data/canned.req, stay there for the others. The post method sends UTF-8 form bodies and pdfText
 * joins the text of every PDF page. The queue and print methods drive the report queue with a
 * session cookie.
 */
package com.fennobex.framework.web.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fennobex.test.WebApp;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The framework's web tools in the started web application, on a web root in target/tools-web.
 */
public class WebToolsTest {
	private static final File ROOT = new File("target/tools-web");
	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Deleting the root first keeps files from an earlier run, such as compiled reports, out
		// of this run.
		FileUtils.deleteDirectory(ROOT);
		FileUtils.copyDirectory(new File("src/test/resources/tools-web"), ROOT);
		FileUtils.copyDirectory(new File("src/main/webapp/template"), new File(ROOT, "template"));
		app = new WebApp(ROOT.getPath(), "src/main/webapp");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	private WebApp.Reply post(String path, String form) throws Exception {
		return app.send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.getBytes("UTF-8"));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String pdfText(byte[] pdf) throws Exception {
		PdfReader r = new PdfReader(pdf);
		StringBuffer sb = new StringBuffer();
		// PdfReader numbers pages from 1, so the loop runs up to and including the page count.
		for (int i = 1; i <= r.getNumberOfPages(); i++)
			sb.append(new PdfTextExtractor(r).getTextFromPage(i));
		return sb.toString();
	}

	@Test
	public void scriptClassComesWithItsDependenciesFirstAndIsCached() throws Exception {
		WebApp.Reply r = app.get("/jsLoader.do?tarJs=App.Main");
		assertEquals(200, r.status);
		String js = r.body;
		// Dependencies come first in the combined script: UTIL before BASE, and BASE before MAIN.
		assertTrue(js, js.indexOf("UTIL") >= 0 && js.indexOf("BASE") > js.indexOf("UTIL") && js.indexOf("MAIN") > js.indexOf("BASE"));
		assertTrue(js, js.contains("App.Main"));
		String etag = r.connection.getHeaderField("ETag");
		// Sending back the ETag just received gives 304, while any other tag gets the full 200
		// answer.
		assertEquals(304, app.send("/jsLoader.do?tarJs=App.Main", new String[] { "If-None-Match", etag }, null, null).status);
		assertEquals(200, app.send("/jsLoader.do?tarJs=App.Main", new String[] { "If-None-Match", "1" }, null, null).status);
		// a dependency cycle gives each script once
		String loop = app.get("/jsLoader.do?tarJs=App.Loop1").body;
		// Asking for Loop1 puts loop2's script ahead of loop1's.
		assertTrue(loop, loop.indexOf("loop2 = 2") >= 0 && loop.indexOf("loop1 = 1") > loop.indexOf("loop2 = 2")
				&& loop.indexOf("loop1 = 1") == loop.lastIndexOf("loop1 = 1"));
		assertTrue(app.get("/jsLoader.do?tarJs=App.Base").body.contains("BASE"));
	}

	/**
	 * groupRows makes a first header row, with Person over two columns and Money over one, and
	 * dataIndexMapping gives the column titles. The second record has only a name, so its day and
	 * pay cells stay empty.
	 */
	private static final String GRID = "{headerMapper:{groupRows:[[{value:'Person',colspan:2},{value:'Money',colspan:1}]],"
			+ "dataIndexMapping:[{dataIndex:'name',value:'Name',width:80,dataType:''},{dataIndex:'day',value:'Day',width:80,dataType:'date'},"
			+ "{dataIndex:'pay',value:'Pay',width:80,dataType:'money'}]},records:[{name:'ann',day:'2024-01-02',pay:1234.5},{name:'bob'}]}";

	@Test
	public void gridExportsToAnXlsAttachmentFromTheTemplate() throws Exception {
		WebApp.Reply r = post("/exportExcel.do", "outFileName=grid.xls&exportContent=" + enc(GRID));
		assertTrue(r.connection.getHeaderField("Content-Disposition").contains("grid.xls"));
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(r.bytes)).getSheetAt(0);
		// The sheet is named after outFileName without its extension, so grid.xls gives grid.
		assertEquals("grid", new HSSFWorkbook(new ByteArrayInputStream(r.bytes)).getSheetName(0));
		// Row 0 is the group header and row 1 the column titles, so records start at row 2.
		assertEquals("Person", sheet.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("Name", sheet.getRow(1).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("ann", sheet.getRow(2).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals(1234.5, sheet.getRow(2).getCell((short) 2).getNumericCellValue(), 0.001);
		assertEquals("bob", sheet.getRow(3).getCell((short) 0).getRichStringCellValue().getString());
		assertTrue(sheet.getNumMergedRegions() > 0);
		// Without outFileName the export answers an empty body.
		assertEquals(0, post("/exportExcel.do", "exportContent=" + enc(GRID)).bytes.length);
	}

	@Test
	public void templatesComeOnlyFromTheTemplateFolder() throws Exception {
		File other = new File(ROOT, "elsewhere");
		other.mkdirs();
		HSSFWorkbook mine = new HSSFWorkbook();
		mine.createSheet().createRow(10).createCell((short) 0).setCellValue("other");
		FileOutputStream out = new FileOutputStream(new File(other, "MINE.xls"));
		mine.write(out);
		out.close();
		// templateDir points outside the template folder at a workbook with a cell in row 10. The
		// export must not use it, so row 10 stays absent and row 1 still holds the column titles.
		WebApp.Reply r = post("/exportExcel.do", "outFileName=grid.xls&templateName=MINE&templateDir=" + enc(other.getAbsolutePath() + "/")
				+ "&exportContent=" + enc(GRID));
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(r.bytes)).getSheetAt(0);
		assertEquals("Name", sheet.getRow(1).getCell((short) 0).getRichStringCellValue().getString());
		assertNull(sheet.getRow(10));
		String grid = "{headerMapper:[{dataIndex:'name',value:'Name',width:100,dataType:''}],records:[{name:'ann'}]}";
		// The PDF export also gets a reportDir outside the web root, and must not write grid.jrxml
		// there.
		post("/exportPdf.do", "reportName=grid&reportDir=" + enc(other.getAbsolutePath()) + "&reportContent=" + enc(grid));
		assertFalse(new File(other, "grid.jrxml").exists());
	}

	@Test
	public void gridExportsToAPdfOfItsColumnsAndRows() throws Exception {
		String grid = "{headerMapper:[{dataIndex:'name',value:'Name',width:100,dataType:''},{dataIndex:'city',value:'City',width:100,dataType:''}],"
				+ "records:[{name:'ann',city:'Rome'},{name:'bob',city:'Oslo'}]}";
		WebApp.Reply r = post("/exportPdf.do", "reportName=grid&reportTitle=Cities&reportContent=" + enc(grid));
		assertEquals("application/pdf", r.connection.getContentType());
		String text = pdfText(r.bytes);
		assertTrue(text, text.contains("Cities") && text.contains("Name") && text.contains("City") && text.contains("Rome")
				&& text.contains("bob"));
		// The compiled report stays under the web root's report folder for later requests.
		assertTrue(new File(ROOT, "report/grid.jasper").isFile());
	}

	private String queue(String name, String cookie) throws Exception {
		WebApp.Reply r = app.send("/test/queue.do?name=" + name, cookie == null ? null : new String[] { "Cookie", cookie }, null, null);
		// Without a cookie, the reply's cookie and body are joined with a bar, so the first call
		// yields both the session cookie and the report key.
		return cookie != null ? r.body : r.cookie() + "|" + r.body;
	}

	private byte[] print(String key, String cookie) throws Exception {
		return app.send("/report.do?reportKey=" + key, new String[] { "Cookie", cookie }, null, null).bytes;
	}

	@Test
	public void queuedReportsPrintAsPdfAndTheQueueKeepsFive() throws Exception {
		String[] first = queue("ann", null).split("\\|");
		String cookie = first[0];
		String text = pdfText(print(first[1], cookie));
		assertTrue(text, text.contains("People of ann") && text.contains("ann"));
		// A reportFileName that climbs out of the report folder is refused with an error text
		// instead of a report.
		String outside = new String(print(first[1] + "&reportFileName=../data/canned", cookie), "UTF-8");
		assertTrue(outside, outside.startsWith("报表名称无效"));
		// Five more queued reports push the first one out, so printing its key then answers the
		// timeout text.
		for (int i = 0; i < 5; i++)
			queue("p" + i, cookie);
		assertEquals("打印超时", new String(print(first[1], cookie), "UTF-8"));
	}

	@Test
	public void debugAnswersItsCannedResponseAndRecordsTheRequest() throws Exception {
		WebApp.Reply r = app.get("/debug/simple.do?code=canned&p=1");
		assertTrue(r.body, r.body.contains("canned"));
		// The request's parameters are written next to the canned data as canned.req.
		assertTrue(FileUtils.readFileToString(new File(ROOT, "data/canned.req")).contains("p = 1"));
		// A code holding ../ must not answer 200 or write a .req file outside the data folder.
		WebApp.Reply outside = app.get("/debug/simple.do?code=../escape");
		assertTrue(outside.status != 200);
		assertTrue(!new File(ROOT, "escape.req").exists());
	}

	@Test
	public void requestCharsetHeaderDecidesTheEncoding() throws Exception {
		// The name is URL-encoded in GBK and the charset header names GBK, so the server must
		// decode it that way to greet 张; the JSON answer is read back as UTF-8.
		byte[] body = ("code=DEMO001&name=" + URLEncoder.encode("张", "GBK")).getBytes("ISO-8859-1");
		String json = new String(app.send("/simple.do", new String[] { "charset", "GBK" }, "application/x-www-form-urlencoded", body).bytes, "UTF-8");
		assertTrue(json, json.contains("hello 张"));
	}
}
