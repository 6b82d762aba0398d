/*
 * Reads a mapping.xml into a ScreenFlowData. loadData finds the file through the ServletContext,
 * or treats the path as a file when there is no context. After parsing with dom4j it fills the
 * welcome URL, interceptors, URL mappings, exception mappings and screen mappings from their
 * sections. The section loaders walk child elements in document order into LinkedHashMaps, so a
 * repeated key replaces the earlier value but keeps its first position. Errors while reading the
 * sections are rethrown as a new Exception carrying the URL and the cause's message.
 */
package com.fennobex.waf.impl;

import com.fennobex.util.Debug;
import com.fennobex.waf.model.UrlMapping;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <p>Title: 屏幕流转相关配置的XML加载实现</p>
 * <p>Description: 本类是用于屏幕流转匹配相关的类。</p>
 */
public class ScreenFlowXmlDAO implements Serializable {
    private ServletContext context = null;
    private String appNo;   //仅作为属性值保留，指明本对象所加载的是哪个App的。

    public ScreenFlowXmlDAO(ServletContext context, String appNo) {
        this.context = context;
        this.appNo = appNo;
    }


    public ScreenFlowData loadData(String path) throws Exception {
        ScreenFlowData data = new ScreenFlowData();

        URL url = null;
        if (context != null) {
            // With a context, path names a directory and "/mapping.xml" is appended.
            url = context.getResource(path + "/mapping.xml");
        } else {
            // Without a context, path names the XML file itself.
            url = new File(path).toURL();
        }

        Element root = loadDocumentRoot(url);
        Debug.println("[ScreenFlowManagerImpl.loadScreenFlowData] Loading web define file '" + url + "'...");
        if (root == null) throw new Exception("[ScreenFlowXmlDAO]: 读入配置文件时异常'" + url + "'。");

        // Only the message of the caught exception is carried into the new one, not the exception
        // itself.
        try {
            //url映射
            Element node = root.element("url-mappings");
            data.welcomeURL = root.attributeValue("welcome");

            data.interceptors = loadInterceptors(root);
            data.urlMappings = loadUrlMappings(node);

            //异常映射
            node = root.element("exception-mappings");
            data.exceptionMappings = loadExceptionMappings(node);

            //屏幕名与页面名映射
            node = root.element("screen-mappings");
            data.screenMappings = loadScreenMappings(node);

            return data;
            
        } catch (Exception e) {
            throw new Exception("[ScreenFlowXmlDAO]: 解析配置文件时异常'" + url + "':" + e.getMessage());
        }
    }

    private Map loadInterceptors(Element root) throws Exception {
        Map ret = new HashMap();
        Element node = root.element("interceptors");
        // The interceptors section is optional; without it the map is empty.
        if (node!=null) {
            for (Iterator it = node.elements("interceptor").iterator(); it.hasNext();) {
                Element el = (Element)it.next();
                String key = el.attributeValue("key");
                String action = el.attributeValue("action");

                // A missing key or action attribute stores null, which HashMap accepts.
                ret.put(key, action);
            }
        }
        return ret;
    }

    //异常映射
    private HashMap loadExceptionMappings(Element node) throws Exception {
        HashMap map = new LinkedHashMap();
        Collection list = node.elements("exception");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element el = (Element) it.next();
            // Both class and screen attributes are required on each exception element; a missing
            // one throws NullPointerException, which loadData wraps.
            String className = el.attribute("class").getValue();
            String screen = el.attribute("screen").getValue();
            map.put(className, screen);
        }
        return map;
    }


    //output: ActionResult -> 页面名
    //URL的响应映射
    private HashMap loadResultMappings(Collection list) throws Exception {
        // Maps each action-result's result value to its screen. UrlMapping uses this map to pick a
        // screen when a URL is flow-mapped.
        HashMap map = new LinkedHashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element el = (Element) it.next();
            String result = el.attribute("result").getValue();
            String screen = el.attribute("screen").getValue();
            map.put(result, screen);
        }
        return map;
    }



    //屏幕名到页面名映射
    private HashMap loadScreenMappings(Element node) throws Exception {
        HashMap map = new LinkedHashMap();
        Collection list = node.elements("screen");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element el = (Element) it.next();
            String screen = el.attribute("name").getValue();
            String page = el.attribute("page").getValue();
            map.put(screen, page);
        }
        return map;
    }


    //URL映射（实际返回一个URLMAPPING的HASHMAP
    private HashMap loadUrlMappings(Element node) throws Exception {
        HashMap map = new LinkedHashMap();
        for (Iterator it = node.elements("request").iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            String url = el.attribute("url").getValue();
            UrlMapping screen = new UrlMapping();
            screen.setUrl(url);
            screen.setScreen(el.attribute("screen").getValue());

            Attribute attr = el.attribute("login");
            // Login is required unless the attribute is present with a value other than "true" in
            // any letter case. Authority works the other way: it is off unless the attribute says
            // "true".
            boolean login = attr!=null?"true".equalsIgnoreCase(attr.getValue()):true;
            screen.setLoginRequired(login);

            attr = el.attribute("authority");
            boolean authority = attr!=null?"true".equalsIgnoreCase(attr.getValue()):false;
            screen.setPermissionRequired(authority);

            Element reqNode = el.element("web-action");
            // A request without a web-action element gets no handler. With one, its class
            // attribute is required, and its action-result children build the result map.
            if (reqNode==null) {  //没有Handler信息
                screen.setRequestHandlerUsed(false);
            } else {
                screen.setRequestHandler(reqNode.attribute("class").getValue());
                Collection list = reqNode.elements("action-result");
                screen.setResultMapping(loadResultMappings(list));
            }

            screen.setInterceptor(el.attributeValue("interceptor"));
            // A repeated url replaces the earlier mapping for that URL.
            map.put(url, screen);
        }
        return map;
    }



    /**
     * 功能：         得到本xml文件的根节点。它是读取和分析xml文件入口。
     * 参数：         url:本xml文件所在的URL。
     * 返回：         Element型变量，表示该XML文件的根节点。
     */
    public Element loadDocumentRoot(URL url) throws DocumentException {
        SAXReader reader = new SAXReader();
        Document document = reader.read(url);
        return document.getRootElement();
    }

}
