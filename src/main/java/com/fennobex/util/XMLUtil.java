/*
 * Parses and writes XML with JDOM, and turns JavaBeans into XML bytes and back with java.beans
 * XMLEncoder and XMLDecoder. Every parse goes through newBuilder. Parsing a string or file lets
 * exceptions propagate, while loading a URL and the bean conversions print the error and return
 * null.
 */
package com.fennobex.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XMLUtil {

    public static boolean NEW_LINE = true;

    public static int IDENT_SIZE = 3;

    // Non-validating builder that does not resolve external entities or DTDs
    private static SAXBuilder newBuilder() {
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    public static String buildText(Element root) throws IOException {
        XMLOutputter out = new XMLOutputter();
        // Writes only the element and its content, in XMLOutputter's default format.
        return out.outputString(root);
    }

    public static String getChildText(Element node, String tag) {
        if (node == null)
            return null;
        // Null when node is null or has no child with that tag; otherwise the child's trimmed
        // text.
        return node.getChildTextTrim(tag);
    }

    public static Element emptyNode(String tag) {
        return new Element(tag).setText("");
    }

    public static Element getRootElement(String s) throws Exception {
        Reader in = null;
        try {
            in = new StringReader(s);
            SAXBuilder builder = newBuilder();
            Document document = builder.build(in);
            return document.getRootElement();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static Element loadRootElement(String fileName) throws Exception {
        SAXBuilder builder = newBuilder();
        Document document = builder.build(new File(fileName));
        return document.getRootElement();
    }

    public static Document loadDocument(String location) {
        try {
            SAXBuilder builder = newBuilder();
            // Any failure, such as a malformed URL, an I/O error or a parse error, is printed to
            // standard output and yields null.
            return builder.build(new URL(location));
        } catch (Exception pce) {
            System.out.println("[XMLUtil.loadDocument] 一般错误： " + pce.getMessage()
                    + ",location=" + location);
            pce.printStackTrace(System.out);
            return null;
        }
    }

    public static Element loadDocumentRoot(String location) {
        Document doc = loadDocument(location);
        if (doc != null) {
            return doc.getRootElement();
        } else {
            return null;
        }
    }

    public static String getElementText(Element node) {
        return (node == null ? null : node.getTextTrim());
    }

    public static byte[] xmlEncode(Object bean) {
        ByteArrayOutputStream o;
        try {
            o = new ByteArrayOutputStream();
            XMLEncoder xe = new XMLEncoder(o);
            xe.writeObject(bean);
            // Closing the encoder writes the end of the XML document, so the bytes are complete
            // only after close.
            xe.flush();
            xe.close();
            return o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object xmlDecode(byte[] b) {
        ByteArrayInputStream in;
        try {
            in = new ByteArrayInputStream(b);
            XMLDecoder xd = new XMLDecoder(in);
            // Returns only the first object in the stream; any failure prints a stack trace and
            // yields null.
            return xd.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object xmlDecode(String s) {
        try {
            // Every JVM must support UTF-8, so this catch does not fire; a null result comes only
            // from the byte-array overload.
            return xmlDecode(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object xmlDecodeGBK(String s) {
        try {
            // GBK is not among the charsets every JVM must support, so where it is missing the
            // catch runs and null is returned.
            return xmlDecode(s.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatXML(String xml) throws Exception {
        Element root = getRootElement(xml);
        // Malformed input throws from the parse; otherwise the root is written back through
        // buildText.
        return buildText(root);
    }
}
