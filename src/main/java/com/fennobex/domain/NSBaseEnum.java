/*
 * Base for enumerations whose instances are registered as they are made. create builds an instance
 * and records it in two shared static collections: a list in creation order, which iterator and
 * size expose, and a map from code to instance, which get searches. The inlist helpers test
 * whether a code or an instance matches any entry of an array or a whitespace-separated string.
 */
package com.fennobex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 枚举的基类。在父类中加入了静态的iterator()，用于获取所有已创建的枚举对象。
 */
public class NSBaseEnum implements Serializable {

    private static final long serialVersionUID = 1;
    /**
     * Shared by every caller in the class loader, and entries are only ever added. Calling create
     * twice with one code adds a second list entry and replaces the map entry.
     */
    static final List enumList = new ArrayList();
    static final Map enumMap = new HashMap();

    // code
    private String code;

    // desc
    private String desc;

    public NSBaseEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** getter method */

    public String getCode() {
        return this.code;
    }

    /** setter method */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean equals(Object obj) {
        NSBaseEnum o = (NSBaseEnum) obj;
        return code.equals(o.getCode());
    }

    public String toString() {
        return "[" + this.code + "-" + this.desc + "]";
    }

    /**
     * The code is trimmed and upper-cased before lookup, while create stores codes as given. So "
     * ab " finds only an entry registered as "AB"; null or empty input returns null.
     */
    public static NSBaseEnum get(String code) {
        if (code == null || code.length() < 1) {
            return null;
        }
        code = code.trim();
        code = code.toUpperCase();
        return (NSBaseEnum) enumMap.get(code);
    }

    public static boolean inlist(NSBaseEnum ne, NSBaseEnum[] list) {
        for (int i = 0; i < list.length; i++) {
            if ((list[i]).code.equals(ne.code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean inlist(String code, NSBaseEnum[] list) {
        for (int i = 0; i < list.length; i++) {
            if ((list[i]).code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each whitespace-separated token is resolved through get before it is compared with vCode, so
     * a token counts only if it names a registered enum. For example, vCode "A" with list "a b"
     * matches once "A" has been created.
     */
    public static boolean inlist(String vCode, String list) {
        StringTokenizer st = new StringTokenizer(list);
        String code;
        NSBaseEnum ne;
        while (st.hasMoreTokens()) {
            code = st.nextToken();
            ne = get(code);
            if (ne != null && ne.code.equals(vCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like the string form, each array entry must resolve through get; an entry naming no
     * registered enum is skipped.
     */
    public static boolean inlist(String code, String[] list) {
        NSBaseEnum ne;
        for (int i = 0; i < list.length; i++) {
            ne = get(list[i]);
            if (ne != null && ne.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 可获得所有已创建的枚举对象
     */
    public static Iterator iterator() {
        return enumList.iterator();
    }

    public static int size() {
        return enumList.size();
    }

    public static NSBaseEnum create(String code, String name) {
        NSBaseEnum o = new NSBaseEnum(code, name);
        enumList.add(o);
        enumMap.put(code, o);
        return o;
    }
}
