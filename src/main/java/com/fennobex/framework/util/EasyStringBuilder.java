/*
 * Wraps a StringBuffer with chainable appends and a template fill that swaps indexed placeholders
 * such as {0} and {1} for array values, at construction or later.
 */
package com.fennobex.framework.util;

/**<pre>
 * 很好用的StringBuilder
 * </pre>
 */
public class EasyStringBuilder {

	private StringBuffer sb;

	public EasyStringBuilder() {
		sb = new StringBuffer();
	}

	public EasyStringBuilder(String s) {
		sb = new StringBuffer(s);
	}
	
	public EasyStringBuilder(String s, String[] strs){
		this(s);
		replace(strs);
	}
	
	public EasyStringBuilder(String s, Object[] strs){
		this(s);
		replace(strs);
	}

	public EasyStringBuilder append(String s) {
		sb.append(s);
		return this;
	}

	public EasyStringBuilder append(int i) {
		sb.append(i);
		return this;
	}

	public EasyStringBuilder append(double i) {
		sb.append(i);
		return this;
	}

	public EasyStringBuilder append(float i) {
		sb.append(i);
		return this;
	}

	public EasyStringBuilder append(StringBuffer s) {
		sb.append(s);
		return this;
	}

	public EasyStringBuilder append(CharSequence s) {
		sb.append(s);
		return this;
	}
	
	public EasyStringBuilder replace(int start, int end, String str){
		sb.replace(start, end, str);
		return this;
	}

	/**
	 * 把自身包括{0}{1}这样格式的替换成String[]数组中对应的值
	 * 
	 * @param strs
	 * @return EasyStringBuilder
	 */
	public EasyStringBuilder replace(String[] strs) {
		if(strs == null) throw new RuntimeException(EasyStringBuilder.class.getSimpleName()+"的replace方法的参数不能为null");
		// Placeholders are handled in index order and each value replaces every occurrence of its
		// placeholder, e.g. "a{0}b{0}" with ["x"] becomes "axbx"; a value containing a later
		// placeholder such as {1} is replaced again when that index is reached.
		for (int n = 0; n < strs.length; n++) {
			StringBuffer tmp = new StringBuffer("{n}");
			// Overwrites the n at index 1 with the decimal index, so 12 yields "{12}".
			tmp.replace(1, 2, Integer.toString(n));
			String s = strs[n];
			// The next search starts after the inserted value, so a value containing its own
			// placeholder is not rescanned; a null element fails here, which the Object[] overload
			// avoids by mapping nulls to "null".
			for (int start = sb.indexOf(tmp.toString()); start >= 0; start = sb.indexOf(tmp.toString(), start + s.length())) {
				int end = start + tmp.length(); 
				sb.replace(start, end, s);
			}
		}
		return this;
	}
	
	/**
	 * 把自身包括{0}{1}这样格式的替换成Object[]数组中对应对象的字符串值
	 * 
	 * @param strs
	 * @return EasyStringBuilder
	 */
	public EasyStringBuilder replace(Object[] strs){
		if(strs == null) throw new RuntimeException(EasyStringBuilder.class.getSimpleName()+"的replace方法的参数不能为null");
		String[] ss= new String[strs.length];
		for (int n = 0; n < strs.length; n++) {
			ss[n]= strs[n] == null ? "null" : strs[n].toString();
		}
		return replace(ss);
	}

	public String toString() {
		return sb.toString();
	}
	
	public int length() {
		return sb.length();
	}

	public int indexOf(String s){
		return sb.indexOf(s);
	}
}
