/*
 * Supplies shared certificate-reader, signature-builder and signature-verifier objects through a
 * three-level lookup: an in-memory weak map, then a bean description kept in the JVM system
 * properties, then a newly created instance. Each getter rewrites the system property with the
 * current bean description of what it returns. map2Object and object2Map convert between an object
 * and that description through its bean properties plus a "clazz" entry.
 */
package com.fennobex.waf.controller.web;

import com.fennobex.cert.CertProvider;
import com.fennobex.cert.CertReader;
import com.fennobex.security.SignBuilder;
import com.fennobex.security.SignProvider;
import com.fennobex.security.SignVerifier;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.beanutils.BeanUtils;

public class PkiProvider {

	private static Map map = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Removes only the system-property copies; instances already held in the in-memory map are
	 * still returned by the getters.
	 */
	public static void clearSystemCache() {
		System.getProperties().remove(WebKeys.SK_CERT_READER);
		System.getProperties().remove(WebKeys.SK_SIGN_BUILDER);
		System.getProperties().remove(WebKeys.SK_SIGN_VERIFER);
	}

	public static CertReader getCertReader() {
		CertReader ret = (CertReader) map.get(WebKeys.SK_CERT_READER);
		if (ret != null)
			return ret;
		ret = (CertReader) map2Object((Map) System.getProperties().get(WebKeys.SK_CERT_READER));
		// Only a newly created instance is put into the in-memory map; one rebuilt from the system
		// property is not.
		if (ret == null) {
			ret = CertProvider.getCertReader();
			map.put(WebKeys.SK_CERT_READER, ret);
		}
		System.getProperties().put(WebKeys.SK_CERT_READER, object2Map(ret));
		// records the class name of the CertReader implementation in use
		System.getProperties().put("NSTC_CERT_READER_KEY",
				ret.getClass().getName());
		return ret;
	}

	public static SignBuilder getSignBuilder(ServletContext context) {
		SignBuilder ret = (SignBuilder) map.get(WebKeys.SK_SIGN_BUILDER);
		if (ret != null)
			return ret;
		ret = (SignBuilder) map2Object((Map) System.getProperties().get(WebKeys.SK_SIGN_BUILDER));
		if (ret == null) {
			ret = new SignProvider();
			map.put(WebKeys.SK_SIGN_BUILDER, ret);
		}
		System.getProperties().put(WebKeys.SK_SIGN_BUILDER, object2Map(ret));
		return ret;
	}

	public static SignVerifier getSignVerifier(ServletContext context) {
		SignVerifier ret = (SignVerifier) map.get(WebKeys.SK_SIGN_VERIFER);
		if (ret != null)
			return ret;
		ret = (SignVerifier) map2Object((Map) System.getProperties().get(WebKeys.SK_SIGN_VERIFER));
		if (ret == null) {
			ret = new SignProvider();
			map.put(WebKeys.SK_SIGN_VERIFER, ret);
		}
		System.getProperties().put(WebKeys.SK_SIGN_VERIFER, object2Map(ret));
		return ret;
	}

	private static Object map2Object(Map m) {
		if (m == null)
			return null;
		try {
			String className = (String) m.get("clazz");
			// Needs a public no-argument constructor; any failure here or in populate is rethrown
			// unchecked.
			Object o = Class.forName(className).newInstance();
			BeanUtils.populate(o, m);
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private static Map object2Map(Object o) {
		if (o == null)
			return null;
		try {
			// Stringified bean properties keyed by name, plus the class name needed to rebuild the
			// object.
			Map map = BeanUtils.describe(o);
			map.put("clazz", o.getClass().getName());
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
