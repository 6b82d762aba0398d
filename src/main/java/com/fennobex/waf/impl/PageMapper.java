/*
 * Rewrites a page path per locale. getPage asks the LocaleMapper for the locale's page.pattern and
 * page.replace properties and hands them to mapPage, which replaces the first regex match.
 * setLocaleMapper must be called before getPage.
 */
package com.fennobex.waf.impl;

import com.fennobex.waf.model.LocaleMapper;

import java.io.Serializable;
import java.util.Locale;

/**
 * <p>Title: 按Locale映射实际页面</p>
 *
 */

public class PageMapper implements Serializable {
    private static final String KEY_PATTERN = "page.pattern";
    private static final String KEY_REPLACE = "page.replace";

    private LocaleMapper localeMapper;

    public PageMapper() {
    }

    public LocaleMapper getLocaleMapper() {
        return localeMapper;
    }

    public void setLocaleMapper(LocaleMapper localeMapper) {
        this.localeMapper = localeMapper;
    }

    public String mapPage(String page, String pattern, String replace) {
        String ret = page;

        // A missing or empty pattern or replacement returns the page unchanged. Otherwise only the
        // first match is replaced: page "/main.jsp" with pattern "main" and replacement "main_en"
        // becomes "/main_en.jsp". Both strings follow regex rules, so "$" and "\" are special.
        if (pattern == null || replace == null || pattern.length()<1 || replace.length()<1)
            return ret;

        // 目前我们只简单地支持把匹配到的第一串字符串，用新的字符串替换
        return ret.replaceFirst(pattern, replace);
    }

    public String getPage(Locale locale, String page) {
        String pattern = localeMapper.getProperty(locale, KEY_PATTERN);
        String replace = localeMapper.getProperty(locale, KEY_REPLACE);

        if (pattern == null || replace == null)
            return page;

        return mapPage(page, pattern, replace);
    }
}
