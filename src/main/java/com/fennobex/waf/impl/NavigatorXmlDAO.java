/*
 * Builds a Navigator from an XML file by reading it with dom4j and flattening its element tree
 * into an array of NavigatorItem in document pre-order. Both getNavigator overloads resolve a
 * resource through the held ServletContext and pass the URL to loadNavigator. loadNavigator reads
 * caption and description from the root element and then walks the tree recursively through
 * loadFromNode. Each item carries its depth, found by climbing parents, and a path built from the
 * captions of its ancestors below the root. The root element itself becomes the first item, at
 * level 1.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.model.Navigator;
import com.fennobex.waf.model.NavigatorItem;

import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <p>Title: 导航条的xml加载器</p>
 * <p>Description: 本类实现从xml文件加载导航条。<br>
 * 本类的设计思路是:
 * 1)		子节点到父节点通过嵌套标签形式生成;
 * 2)		叶子级别可以是最后形成菜单的导航条，该导航条可以输出到UI显示。
 * 3)		在根标签中，系统只会检索"caption"和"description"属性。
 */

public class NavigatorXmlDAO implements Serializable {
    /**
     * Attribute names read from each item element. They are public instance fields, so a caller
     * can change them before loading.
     */
    public String DESCRIPTION_ATTR = "description";
    public String IN_NEW_WINDOW = "openWindow";
    public String NODE_TAG = "item";
    public String ID_ATTR = "id";
    public String TEXT_ATTR = "caption";
    public String URL_ATTR = "url";

    protected ServletContext context;

    public NavigatorXmlDAO() {
    }


    public NavigatorXmlDAO(ServletContext context) {
        this.context = context;
    }

    /**
     * 功能：          依据导航条标识，得到一个导航条对象。
     * 参数：
     * id:               String型变量。该名称表示得到的是哪一个导航条。
     * resourceFileName: String型变量，表示XML文件名称
     * 返回：Navigator对象
     * 副作用：当id为空时，返回的是一个空对象。
     *
     * @throws Exception
     */
    public Navigator getNavigator(String id, String resourceFileName) throws Exception {
        // The context must already be set by the constructor that takes it. The no-argument
        // constructor leaves it null, and this call then throws NullPointerException.
        return loadNavigator(id, context.getResource(resourceFileName));
    }

    /**
     * 功能：          依据导航条标识，从/WEB-INF/下的XML文件得到一个导航条对象。
     * 参数：
     * context:  ServletContext，不为null时替换当前的context
     * id:       String型变量。该名称表示得到的是哪一个导航条。
     * filename: String型变量，表示XML文件名称
     * 返回：Navigator对象
     * 副作用：当id为空时，返回的是一个空对象。
     *
     * @throws Exception
     */
    public Navigator getNavigator(ServletContext context, String id, String filename) throws Exception {
        // A non-null argument replaces the stored context for all later calls, not just this one.
        if (context != null)
            this.context = context;
        return loadNavigator(id, this.context.getResource("/WEB-INF/" + filename));
    }

    /**
     * 功能：           依据导航条标识，从XML文件得到一个导航条.
     * 参数：          id:String型变量。该名称表示得到的是哪一个导航条
     * url: URL型变量，表示XML文件所在位置
     * 返回：          Navigator对象。
     *
     * @throws Exception
     */
    public Navigator loadNavigator(String id, URL url) throws Exception {
        Attribute attr;
        NavigatorItem[] items;
        Navigator nav = new Navigator(id);
        Vector v = new Vector();

        // An empty id skips reading the file and yields a Navigator with no items. A null id
        // throws NullPointerException here.
        if (id.length() > 0) {
            Element root = loadDocumentRoot(url);
            attr = root.attribute("caption");
            if (attr != null)
                nav.setCaption(attr.getValue());

            attr = root.attribute("description");
            if (attr != null)
                nav.setDescript(attr.getValue());
            else
                nav.setDescript(nav.getCaption());

            loadFromNode(v, root);
        }

        // Items are copied out of the vector into an array of exactly its size, in the order
        // loadFromNode added them.
        items = new NavigatorItem[v.size()];
        v.copyInto(items);
        nav.setItems(items);
        return nav;
    }

    /**
     * 功能：          依据结点和属性名称返回该结点的属性。如果该结点不存在属性，则返回null
     * 参数：          node: 要读取的结点。attributeName： 要读取结点的哪一个属性。
     */
    private String getNodeAttribute(Element node, String attributeName) {
        Attribute attr = node.attribute(attributeName);
        return attr == null ? null : attr.getValue();
    }


    /**
     * 功能：从指定的导航节点中生成导航条项
     */
    private NavigatorItem getNavigatorItemByNode(Element node) {
        String text = getNodeAttribute(node, TEXT_ATTR);
        String url = getNodeAttribute(node, URL_ATTR);
        String description = getNodeAttribute(node, DESCRIPTION_ATTR);
        String id = getNodeAttribute(node, ID_ATTR);

        boolean inNewWindow = false;
        String v = node.attributeValue(IN_NEW_WINDOW);
        // Only "true", "1" or "y" count as true, in any letter case. For example "Y" gives true,
        // while "yes" or a missing attribute gives false.
        if (v != null) inNewWindow = "true".equalsIgnoreCase(v) || "1".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v);
        int level = getNodeLevel(node);

        // A node without child elements is a leaf, whether or not whitespace stands between tags.
        boolean isleaf = node.elements().isEmpty();

        NavigatorItem ret = new NavigatorItem(url, text, isleaf, level);
        ret.setPath(getNavPath(node, "/"));
        ret.setDescription(description);
        ret.setInNewWindow(inNewWindow);
        ret.setId(id);
        return ret;
    }


    /**
     * 功能：得到子节点在树干中的路径,由根节点以下各父节点的标题以分隔符连接而成
     */

    private String getNavPath(Element node, String delimiter) {
        // Every element on the way up must carry a caption, or attribute returns null and getValue
        // throws. For example, an item under a child of the root gets the path "Child/Item". A
        // direct child of the root gets only its own caption, because the loop stops at the root.
        String ret = node.attribute(TEXT_ATTR).getValue();
        node = node.getParent();

        while (node != null && !node.isRootElement()) {
            ret = node.attribute(TEXT_ATTR).getValue() + delimiter + ret;
            node = node.getParent();
        }
        return ret;
    }


    /***
     * 功能：获取Node在导航树中的深度，根级别的导航树深度默认为1
     */
    private int getNodeLevel(Element node) {
        // The root is level 1 and each step up adds one, so a grandchild of the root is level 3.
        int ret = 1;
        while (!node.isRootElement()) {
            node = node.getParent();
            ret++;
        }
        return ret;
    }

    /**
     * Pre-order walk: a parent is added before its children, and children are visited in document
     * order. Every child element is taken, whatever its tag name.
     */
    private void loadFromNode(Vector v, Element node) {
        v.add(getNavigatorItemByNode(node));

        List children = node.elements();
        for (Iterator it = children.iterator(); it.hasNext();)
            loadFromNode(v, (Element) it.next());
    }


    /**
     * Parses the whole document again on every call, with no caching. A DocumentException goes
     * straight to the caller.
     */
    public Element loadDocumentRoot(URL url) throws DocumentException {
        SAXReader reader = new SAXReader();
        Document document = reader.read(url);

        return document.getRootElement();
    }

}
