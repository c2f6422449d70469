package net.sf.lanlalor.util;

public class WinRegistry {
	public static String getAutoConfigURL() { return null; }
	public static String getProxyOverride() { return null; }
	public static String getCurrentProxy() { return null; }
	public static String proxyIsEnabled() { return "0x0"; }
}
