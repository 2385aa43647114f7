/*
 * Returns a new list of two fixed LAN domain names on each call, so callers may modify it.
 */
package com.ixvoza.wifimonitor;

import java.util.ArrayList;
import java.util.List;

public class SkewSettings
{
	public static List<String> lanDomains()
	{
		List<String> lanDomains = new ArrayList<String>();

		lanDomains.add("vodafonemobile.wifi");
		lanDomains.add("vodafonemobile.api");

		return lanDomains;
	}
}
