// Stand-in for the platform's native library: the machine number is read from the network card in Java.
package com.fennobex.jni;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 本机唯一编号: 第一块非回环网卡的MAC地址, 没有时为主机名
 */
public class SystemUtil {
	public static String getSystemUniqueNO() {
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac == null || mac.length == 0) continue;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++)
					sb.append(Integer.toHexString((mac[i] & 0xff) | 0x100).substring(1));
				return sb.toString().toUpperCase();
			}
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
