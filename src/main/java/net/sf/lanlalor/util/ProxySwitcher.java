package net.sf.lanlalor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.sf.lanlalor.config.Configuration;

/**
 * Switches the system proxy with the install's tools/proxy_config.exe, which applies a section of
 * tools/proxy.properties: [lanlalor] names this program as the proxy; [original] puts back the proxy
 * server, override list and auto-config URL that ProxyFinder saved there, and
 * [Revert_To_Original] or [Revert_To_Original_WithProxyEnabled] whether it was on (ProxyFinder's proxyinfo).
 */
public class ProxySwitcher {
	private static boolean isProxy;

	public static void setSahiAsProxy() {
		proxyConfig("lanlalor");
		isProxy = true;
	}

	/** Puts back the saved proxy if this program had set itself as the proxy. */
	public static void revertSystemProxy() {
		revertSystemProxy(false);
	}

	public static void revertSystemProxy(boolean force) {
		if (!force && !isProxy) return;
		Properties proxyinfo = new Properties();
		try (InputStream in = new FileInputStream(Configuration.getAbsolutePath("proxyinfo"))) {
			proxyinfo.load(in);
		} catch (IOException e) {
			// ProxyFinder has not run: the proxy was off
		}
		proxyConfig("original");
		proxyConfig("1".equals(proxyinfo.getProperty("proxyisenabled")) ? "Revert_To_Original_WithProxyEnabled" : "Revert_To_Original");
		isProxy = false;
	}

	private static void proxyConfig(String section) {
		try {
			Utils.executeCommand(new String[] { Configuration.getAbsolutePath("tools/proxy_config.exe"), section });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
