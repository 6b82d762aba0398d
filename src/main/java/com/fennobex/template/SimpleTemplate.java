/*
 * Fills placeholder expressions such as "{trueName}{item1}" with property values of a bean. The
 * psrse overloads take per-field rules, from a template bean or from a map, and evaluate each rule
 * against the source bean through parse. They then write every resulting value back onto the
 * source with BeanHelper.setProperty. parse(String) scans a rule into placeholder names, and
 * parse(String, Map) substitutes them in order.
 */
package com.fennobex.template;

import com.fennobex.util.BeanHelper;
import com.fennobex.util.BeanUtil;
import com.fennobex.util.TextFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleTemplate {
	private static final String __DATE__ = "__DATE__";

	public Object parse(String rule, Object source) throws Exception {
		Map map = BeanUtil.describe(source);
		return parse(rule, map);
	}

	/**
	 * 替换模板 字段和表达式
	 * 
	 * @param template
	 *            模板bean
	 * @param source
	 *            数据bean
	 * @return Object
	 * @throws Exception
	 */
	public Object psrse(Object template, Object source) throws Exception {
		Map ts = BeanUtil.describe(template);// template bean
		Map ss = BeanUtil.describe(source);// source bean
		Map result = BeanUtil.describe(source);// result bean

		// Only fields that exist on the source and have a non-empty rule are recomputed. Every
		// other field keeps its described value, and the second loop writes all of them back.
		Iterator iterator = ss.keySet().iterator();
		while (iterator.hasNext()) {
			String f = (String) iterator.next();
			if (ts.containsKey(f)) {
				String rule = (String) ts.get(f);
				if (rule != null && !"".equals(rule)) {
					Object val = parse(rule, source);
					result.put(f, val);
				}
			}
		}

		Iterator iterator1 = result.keySet().iterator();
		while (iterator1.hasNext()) {
			String field = (String) iterator1.next();
			BeanHelper.setProperty(source, field, result.get(field));
		}
		return source;
	}

	/**
	 * 替换模板 字段和表达式
	 * 
	 * @param rules
	 *            参数map
	 * @param source
	 *            数据bean
	 * @return Object
	 * @throws Exception
	 */
	public Object psrse(Map rules, Object source) throws Exception {
		Map ts = rules;// template rules
		Map ss = BeanUtil.describe(source);// source bean
		Map result = BeanUtil.describe(source);// result bean

		Iterator iterator = ss.keySet().iterator();
		while (iterator.hasNext()) {
			String f = (String) iterator.next();
			if (ts.containsKey(f)) {
				String rule = (String) ts.get(f);
				if (rule != null && !"".equals(rule)) {
					Object val = parse(rule, source);
					result.put(f, val);
				}
			}
		}

		Iterator iterator1 = result.keySet().iterator();
		while (iterator1.hasNext()) {
			String field = (String) iterator1.next();
			BeanHelper.setProperty(source, field, result.get(field));
		}
		return source;
	}

	/**
	 * 根据规则, 数据bean的属性/方法的返回值 来处理一个表达式的整个逻辑,注意，内值是字段/方法名,外是表达式
	 * 
	 * @param rule
	 *            如:"{trueName}{item1}{item2}"
	 * @param source
	 * 
	 * @return structure
	 * 
	 */
	private Object parse(String rule, Map source) throws Exception {
		List rs = parse(rule);
		for (int i = 0; i < rs.size(); i++) {
			String key = (String) rs.get(i);
			// 如果返回值不是字符串(也不为空),则直接返回该值
			Object rv = source.get(key);
			// Placeholders are handled left to right. The first one whose value is non-null and
			// not a String ends the loop, and that object is returned as is: with a="x" and
			// age=30, the rule "{a}{age}" returns the Integer 30 and drops "x". A null value is
			// replaced by the empty string.
			if (rv != null && !(rv instanceof String)) {
				return rv;
			}
			// 替换属性值
			rule = TextFormat.replaceFirst(rule, "{" + key + "}",
					(rv == null ? "" : (String) rv));
		}
		// When every value was a String or null, the fully substituted text is returned. A rule
		// with no placeholders comes back unchanged.
		return rule;
	}

	/**
	 * Scans one character at a time: '{' starts collecting, and '}' adds the collected name. An
	 * '&' suppresses the next brace after it, even if other characters come between. So "&{x}"
	 * yields nothing for x, "{a}&{b}" yields ["a"], and an unclosed "{abc" yields nothing.
	 */
	private List parse(String rule) {
		List els = new ArrayList();
		if (rule == null || "".equalsIgnoreCase(rule)) {
			return els;
		}

		int len = rule.length();
		boolean havePlaceholder = false;// &{...}忽略 检查
		boolean canRead = false;

		StringBuffer one = new StringBuffer();
		String t = null;
		int i = 0;
		while (i < len) {
			t = rule.substring(i++, i);

			if ("&".equals(t)) {
				havePlaceholder = true;
				continue;
			} else if (havePlaceholder && ("{".equals(t) || "}".equals(t))) {
				havePlaceholder = false;
				continue;
			}

			if (!havePlaceholder && "{".equals(t)) {
				canRead = true;
				continue;
			}

			if (!havePlaceholder && canRead && "}".equals(t)) {
				canRead = false;
				els.add(one.toString());
				one = new StringBuffer();
			}

			if (canRead) {
				one.append(t);
			}
		}

		return els;
	}
}
