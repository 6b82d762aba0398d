/*
 * Wraps one MessageDigest, SHA-1 when no name is given, and turns input into raw digest bytes or
 * uppercase hex with two characters per byte. The single digest object is reset and reused on
 * every call, so one instance must not be shared across threads at the same time.
 */
package com.fennobex.security;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest implements Serializable {
	
	private MessageDigest algorithm;

	public static Digest getInstance(String alg) {
		return new Digest(alg);
	}
	
	public static Digest getInstance() {
		return new Digest();
	}
	
	private Digest(String alg) {
		setAlgorithm(alg);
	}
	
	private Digest(){
		setAlgorithm(null);
	}
	
	public void setAlgorithm(String alg) {

		if(alg == null)
			alg = "SHA-1";
		
		try {
			algorithm = MessageDigest.getInstance(alg);
		} catch (NoSuchAlgorithmException e) {
			System.err.println("无法创建摘要算法。" + e.getMessage());
			e.printStackTrace(System.err);
		}

	}

	public byte[] getDigestByte(byte[] data){
		// Reset clears any state left by an earlier call that failed before digest().
		algorithm.reset();
		algorithm.update(data);
		return algorithm.digest();
	}

	public byte[] getDigestByte(String s){
		// Uses the platform default charset, so the digest of non-ASCII text can differ between
		// platforms.
		return getDigestByte(s.getBytes());
	}
	
	public String getDigest(String s){
		return getDigest(s.getBytes());
	}
	
	public String getDigest(byte[] data) {

		byte[] b = getDigestByte(data);
		
		StringBuffer ret = new StringBuffer();

		for (int i = 0; i < b.length; i++) {			
			// Masking turns a signed byte into 0..255, and values below 16 get a leading zero:
			// byte -1 gives "FF", and 10 gives "0A".
			int v = b[i] & 0xFF;			
			if (v < 0x10)				
				ret.append('0');
			ret.append(Integer.toString(v, 16).toUpperCase());
		}

		return new String(ret);
	}
	
	public static void main(String[] arg){
		String s = "Upon my death,my property shall be divided equally among my children; however, my son George shall receive nothing.";
		
		long t1 = System.currentTimeMillis();
		byte[] b = Digest.getInstance().getDigestByte(s);
		System.out.println(Digest.getInstance().getDigest(b));
		long t2 = System.currentTimeMillis();
		
		System.out.println(t2-t1+"ms");
		
	}
}
