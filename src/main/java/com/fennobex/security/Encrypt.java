/*
 * Reversibly shifts characters. encode pads with spaces to a multiple of MIN_LEN, then subtracts
 * base plus (index+1) mod 10 from each char. decode adds the same offsets back and trims, so both
 * sides need the same base.
 */
package com.fennobex.security;

import java.io.Serializable;

public class Encrypt implements Serializable {
	
	public static int OFFSET = 8;
	public static int MIN_LEN = 8;
	
	private int base = 0;

	private int getOffset(int index){
		// With base 8, index 0 gives 9, index 8 gives 17, and index 9 gives 8.
		int offset = ((index+1)%10)+base;
		return offset;
	}
	
	public String decode(byte[] s) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length; i++) {
			int offset = getOffset(i);			
			int value = s[i] + offset;
			char ch = (char) value;
			result.append(ch);
		}
		// Trim removes the padding, along with any leading or trailing spaces of the original
		// text.
		return new String(result).trim();
	}

	public byte[] encode(String s) {

		int sl = s.length();
		int length = s.length() % MIN_LEN;
		// A length of 5 pads to 8, 8 stays 8, and 9 pads to 16.
		length = (length == 0) ? sl : sl + MIN_LEN - length;
		byte[] ret = new byte[length];
		char ch;

		for (int i = 0; i < length; i++) {
			ch = (i >= sl) ? ' ' : s.charAt(i);
			int offset = getOffset(i);
			int n = ch - offset;
			// Keeps the low 8 bits, so a character round-trips only while ch - offset stays within
			// -128..127; 'h' (104) at index 0 becomes 95.
			byte b = (byte) n;
			ret[i] = b;
		}
		return ret;
	}
	
	
	private Encrypt(){
		base = OFFSET;
	}
	
	private Encrypt(int base){
		this.base = base;
	}
	
	public static Encrypt newInstance(){
		return new Encrypt();
	}
	
	public static Encrypt newInstance(int base){
		return new Encrypt(base);
	}

  public static void main(String[] arg) {
		String s = "hello";
		byte[] b = newInstance().encode(s);
		String s2 = newInstance().decode(b);
		System.out.println("[" + s + "]");
		System.out.println("[" + s2 + "]");
	}
}
