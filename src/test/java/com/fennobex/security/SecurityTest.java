/*
 * Checks the security helpers against fixed values: a Cipher round trip with an 8-byte key, and
 * the SHA-1 and MD5 digests of "abc" as uppercase hex. It also checks the password hashes built
 * from three chained SHA digests, how fingerprint strings are composed, and the sign builder and
 * verifier returned by the web utilities.
 */
package com.fennobex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.fennobex.framework.web.util.WebUtils;
import com.fennobex.nssafe.util.FingerprintBuilder;
import com.fennobex.waf.controller.web.WebUtil;

public class SecurityTest {
	@Test
	public void desRoundTripAndDigests() throws Exception {
		// A second Cipher built from the same key decodes the first one's output, so the key alone
		// decides the result.
		Cipher c = new Cipher("12345678".getBytes());
		byte[] secret = c.encode("报文 text".getBytes("GBK"));
		assertTrue(!Arrays.equals(secret, "报文 text".getBytes("GBK")));
		assertEquals("报文 text", new String(new Cipher("12345678".getBytes()).decode(secret), "GBK"));
		// The standard SHA-1 value of "abc" shows that the no-argument Digest is SHA-1 and writes
		// uppercase hex.
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Digest.getInstance().getDigest("abc"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Digest.getInstance("MD5").getDigest("abc"));
	}

	@Test
	public void passwordHashesAreThreeShaRoundsOfTheMix() {
		Digest sha = Digest.getInstance();
		// encode hashes the user name and password joined directly, encodeNew joins them with a
		// colon; in both, each hex result is fed back in, three rounds in all.
		assertEquals(sha.getDigest(sha.getDigest(sha.getDigest("u1pw"))), Encode.encode("u1", "pw"));
		assertEquals(sha.getDigest(sha.getDigest(sha.getDigest("u1:pw"))), Encode.encodeNew("u1", "pw"));
		Encrypt e = Encrypt.newInstance();
		byte[] coded = e.encode("secret1");
		// A seven-character secret encodes to 8 bytes.
		assertEquals(8, coded.length);
		assertEquals("secret1", e.decode(coded));
	}

	@Test
	public void fingerprintsChainTheirParts() {
		String first = FingerprintBuilder.createFirstFringe("B001", "00001", Arrays.asList(new Object[] { "a", null, "b" }));
		// Format is channel-serial-MD5 of the list items joined without a separator, then "@0";
		// the null item is skipped, so "a", null, "b" gives MD5 of "ab".
		assertEquals("B001-00001-" + com.fennobex.nssafe.util.MD5.standardMD5("ab") + "@0", first);
		// Follow-up fingerprints append "#" plus the code; resends append "~" plus the given
		// value.
		assertEquals(first + "#AK01", FingerprintBuilder.createNextFringe(first, "AK01"));
		assertEquals(first + "~2013", FingerprintBuilder.createReSendFringe(first, "2013"));
		try {
			// A blank channel, here a single space, is rejected with a RuntimeException whose
			// message contains the expected text.
			FingerprintBuilder.createFirstFringe(" ", "1", Arrays.asList(new Object[] { "a" }));
			fail();
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("渠道号"));
		}
	}

	@Test
	public void signingStandInIsCreatedAndAcceptsNothing() throws Exception {
		MockServletContext context = new MockServletContext();
		SignBuilder builder = WebUtils.getSignBuilder(context);
		assertTrue(builder instanceof SignProvider);
		// The same builder object is returned again for the same servlet context.
		assertSame(builder, WebUtils.getSignBuilder(context));
		assertTrue(WebUtils.getSignVerifier(context) instanceof SignProvider);
		// getDeclareText returns its second argument unchanged, while verify throws
		// UnsupportedOperationException.
		assertEquals("decl", WebUtil.getSignBuilder(context).getDeclareText("c", "decl"));
		try {
			WebUtil.getSignVerifier(context).verify("x".getBytes(), "sig");
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
		assertNotNull(com.fennobex.setup.util.SystemUtil.getSystemUniqueNO());
		// Both SystemUtil classes must give the same number.
		assertEquals(com.fennobex.jni.SystemUtil.getSystemUniqueNO(), com.fennobex.setup.util.SystemUtil.getSystemUniqueNO());
	}
}
