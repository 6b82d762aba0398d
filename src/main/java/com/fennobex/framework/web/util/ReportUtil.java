/*
 * Compiles and runs JasperReports templates and streams the result to the client as PDF. output
 * runs the steps in order: compileReport brings the .jasper file up to date from its .jrxml
 * source, runReportToPdf fills it from a collection of beans, and writeToStream sends the bytes.
 * Compilation settings are written to JasperReports' global JRProperties, so every report compiled
 * later in the same JVM uses them.
 */
package com.fennobex.framework.web.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表工具类
 * 
 *
 */
public class ReportUtil {       

    private static Logger logger = LoggerFactory
            .getLogger( ReportUtil.class );

    public static final String REPORT_PATH = "report";

    public static void setClassPath() {
        ReportUtil.class.getClassLoader();
    }

    public static void writeToStream( ServletResponse resp, byte[] bytes )
            throws IOException {
        HttpServletResponse response = (HttpServletResponse) resp;
        // reset discards any headers or body content already buffered, so the PDF is the only
        // content in the response.
        response.reset();
        response.setContentType( "application/pdf" );
        response.setContentLength( bytes.length );

        ServletOutputStream ouputStream = response.getOutputStream();
        ouputStream.write( bytes, 0, bytes.length );
        ouputStream.flush();
        // Closing the output stream ends the response, so nothing can be written after this call.
        ouputStream.close();
    }

    public static byte[] runReportToPdf( File file, Map map, Collection coll )
            throws JRException {
        // Each element of the collection is treated as a bean, and report fields are read from its
        // properties.
        JRBeanCollectionDataSource jcds = new JRBeanCollectionDataSource(
                coll );
        return JasperRunManager.runReportToPdf( file.getPath(), map, jcds );
    }

    public static void compileReport( File file, String classPath )
            throws FileNotFoundException, JRException {

        // 设置Report编译环境的临时目录
        File dir = file.getParentFile();
        // The temporary compile directory is set only when the report file has an existing parent
        // directory.
        if( dir.isDirectory() && dir.exists() ) {
            JRProperties.setProperty(
                    "net.sf.jasperreports.compiler.temp.dir", dir
                            .getAbsolutePath() );
            logger.debug( "设置Report编译环境的临时目录:{}", new Object[] { dir
                    .getAbsolutePath() } );
        }

        // 设置Report编译环境的CLASSPATH
        JRProperties.setProperty( "net.sf.jasperreports.compiler.classpath",
                classPath );
        logger.debug( "设置Report编译环境的CLASSPATH:{}",
                new Object[] { classPath } );

        // 编译Jasper文件
        String tagetFilePath = file.getPath();
        // replaceAll swaps every "jasper" in the path, not just the extension. For example,
        // "/r/jasper/a.jasper" becomes "/r/jrxml/a.jrxml".
        String srcFilePath = tagetFilePath.replaceAll( "jasper", "jrxml" );
        if( !file.exists() ) {
            JasperCompileManager.compileReportToFile( srcFilePath,
                    tagetFilePath );
            logger.debug( "成功编译打印文件:{}", new Object[] { srcFilePath } );
        } else {
            File srcFile = new File( srcFilePath );
            // The report is recompiled only when the source has a later modification time than the
            // compiled file. Otherwise the existing compiled file is reused.
            if( srcFile.lastModified() > file.lastModified() ) { // 源文件较新,则重新编译.
                logger.debug( "重新编译打印文件:{}",
                        new Object[] { srcFilePath } );
                JasperCompileManager.compileReportToFile( srcFilePath,
                        tagetFilePath );
            } else {
                logger.debug( "打印文件{}已存在,无需编译打印文件:{}",
                        new Object[] { tagetFilePath, srcFilePath } );
            }
        }
    }

    public static void output( HttpServletRequest request,
            HttpServletResponse response, Map map, List list, File file )
            throws IOException, JRException {
        String cp = WebUtils.getClassPath( request.getSession()
                .getServletContext() );
        logger.debug( "准备打印,打印文件:{},共{}个参数,{}行记录.", new Object[] { file
                .getPath(), new Integer( map.size() ),
                new Integer( list.size() ), cp } );
        // Compilation must come first because runReportToPdf loads the compiled .jasper file from
        // the same path.
        compileReport( file, cp );
        byte[] bytes = runReportToPdf( file, map, list );
        writeToStream( response, bytes );
    }

    public static String getReportPath( ServletContext servletContext ) {
        // The report directory is the "report" folder under the web application's path.
        return WebUtils.getWebAppPath( servletContext ) + File.separator
                + REPORT_PATH;
    }
}
