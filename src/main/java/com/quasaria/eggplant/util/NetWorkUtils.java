package com.quasaria.eggplant.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

	/**
	 * The device's first non-loopback IPv4 address, or "" when there is none (the result goes
	 * into a Hashtable, so it is never null).
	 */
	public static String getLocalIpAddress1() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Skips IPv6 and loopback; the first match wins, in the order the interfaces
					// are listed.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
