package net.sf.lanlalor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Internet Settings (proxy) values of the current user, read with Windows' reg.
 */
public class WinRegistry {
	private static final String INTERNET_SETTINGS = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

	public static String getAutoConfigURL() {
		return query("AutoConfigURL");
	}

	public static String getProxyOverride() {
		return query("ProxyOverride");
	}

	public static String getCurrentProxy() {
		return query("ProxyServer");
	}

	/** ProxyEnable as reg prints a DWORD ("0x1" when enabled); "0x0" when it is absent. */
	public static String proxyIsEnabled() {
		String enabled = query("ProxyEnable");
		return enabled != null ? enabled : "0x0";
	}

	/** The value's data from reg's "    Name    REG_TYPE    data" line, or null when it is absent. */
	private static String query(String name) {
		try {
			String output = Utils.executeCommand(new String[] { "reg", "query", INTERNET_SETTINGS, "/v", name });
			Matcher m = Pattern.compile("^\\s+" + name + "\\s+REG_\\w+[ \\t]*(.*?)\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(output);
			return m.find() ? m.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
