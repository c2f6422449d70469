/*
 * Tests ProxyFinder by running it as a separate Java process against a fresh install directory
 * made by WindowsHost.install, after seeding registry values with registry. The checks then read
 * the proxyinfo file, the named sections returned by section, and the registry through
 * WinRegistry. One test covers the auto-config URL and bypass list copied into the saved sections,
 * with none in the lanlalor section. One covers the proxy server saved in the registry's own
 * single or per-protocol form. The last covers putting back the saved proxy when the registry
 * still names this program.
 */
package net.sf.lanlalor;

import static net.sf.lanlalor.WindowsHost.await;
import static net.sf.lanlalor.WindowsHost.java;
import static net.sf.lanlalor.WindowsHost.registry;
import static net.sf.lanlalor.WindowsHost.section;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import net.sf.lanlalor.util.WinRegistry;

import org.junit.jupiter.api.Test;

class ProxyFinderTest {
	static final String OVERRIDE = "localhost;127.0.0.1;*.corp.example;<local>";
	static final String PAC = "http://pac.corp.example/proxy.pac";

	/**
	 * JVM options come before the main class and the install path is its only argument, so -D
	 * options reach ProxyFinder as system properties.
	 */
	static String proxyFinder(Path install, String... javaOptions) throws Exception {
		String[] args = new String[javaOptions.length + 2];
		System.arraycopy(javaOptions, 0, args, 0, javaOptions.length);
		args[javaOptions.length] = "net.sf.lanlalor.ProxyFinder";
		args[javaOptions.length + 1] = install.toString();
		return java(install, args);
	}

	static String[] proxy(String http, String https) {
		// These -D properties set the proxy the JVM sees. Both ports are 3128, to match the
		// ProxyServer values the tests seed in the registry.
		return new String[] { "-Dhttp.proxyHost=" + http, "-Dhttp.proxyPort=3128", "-Dhttps.proxyHost=" + https, "-Dhttps.proxyPort=3128" };
	}

	@Test
	void savesTheSettingsAndBypassesLocalhost() throws Exception {
		Path install = WindowsHost.install("config", "tools");
		registry("ProxyEnable", "REG_DWORD", "0x1", "ProxyOverride", "REG_SZ", "*.corp.example;<local>", "AutoConfigURL", "REG_SZ", PAC);
		proxyFinder(install);
		Properties proxyinfo = new Properties();
		try (InputStream in = new FileInputStream(install.resolve("proxyinfo").toFile())) {
			proxyinfo.load(in);
		}
		assertEquals("1", proxyinfo.getProperty("proxyisenabled"));
		assertEquals(PAC, proxyinfo.getProperty("autoconfigurl"));
		// Each saved section must carry the PAC URL and the widened bypass list. The section name
		// is passed as the assertion message, so a failure shows which section broke.
		for (String name : new String[] { "original", "Current_Proxy_Override", "direct", "Revert_To_Original", "Revert_To_Original_WithProxyEnabled" }) {
			assertEquals(PAC, section(install, name).getProperty("AutoConfigURL"), name);
			assertEquals(OVERRIDE, section(install, name).getProperty("ProxyOverride"), name);
		}
		// Only the lanlalor section gets an empty AutoConfigURL; the saved sections above keep the
		// PAC URL.
		assertEquals("", section(install, "lanlalor").getProperty("AutoConfigURL"));
		// The registry's override is polled with await rather than read once.
		await(() -> OVERRIDE.equals(WinRegistry.getProxyOverride()));
		assertEquals(PAC, WinRegistry.getAutoConfigURL());
	}

	@Test
	void rewritesTheProxyServerOfTheSavedSectionsOnly() throws Exception {
		Path install = WindowsHost.install("config", "tools");
		registry("ProxyServer", "REG_SZ", "proxy.corp.example:3128");
		// ProxyFinder runs twice on the same install. After the second run the saved sections must
		// still hold the seeded proxy, while the lanlalor section holds localhost:9999.
		proxyFinder(install, proxy("proxy.corp.example", "proxy.corp.example"));
		proxyFinder(install, proxy("proxy.corp.example", "proxy.corp.example"));
		assertEquals("proxy.corp.example:3128", section(install, "original").getProperty("ProxyServer"));
		assertEquals("proxy.corp.example:3128", section(install, "Current_Proxy_Override").getProperty("ProxyServer"));
		assertEquals("localhost:9999", section(install, "lanlalor").getProperty("ProxyServer"));

		install = WindowsHost.install("config", "tools");
		// A per-protocol value with different http and https hosts is saved in that same
		// http=...;https=... form.
		registry("ProxyServer", "REG_SZ", "http=web.corp.example:3128;https=ssl.corp.example:3128");
		proxyFinder(install, proxy("web.corp.example", "ssl.corp.example"));
		assertEquals("http=web.corp.example:3128;https=ssl.corp.example:3128", section(install, "original").getProperty("ProxyServer"));

		install = WindowsHost.install("config", "tools");
		registry("ProxyServer", "REG_SZ", "http=web.corp.example:3128");
		// Only the http properties are given here.
		proxyFinder(install, "-Dhttp.proxyHost=web.corp.example", "-Dhttp.proxyPort=3128");
		// With http alone, the saved value keeps the http= form and ends with a semicolon.
		assertEquals("http=web.corp.example:3128;", section(install, "original").getProperty("ProxyServer"));
	}

	@Test
	void putsBackTheSavedProxyWhenTheSystemStillUsesThisProgram() throws Exception {
		Path install = WindowsHost.install("config", "tools");
		// The registry already names localhost:9999 as the proxy. ProxyFinder must then put back
		// the saved proxy, which on this fresh install reads as null.
		registry("ProxyServer", "REG_SZ", "localhost:9999", "ProxyEnable", "REG_DWORD", "0x1");
		proxyFinder(install, "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=9999");
		await(() -> WinRegistry.getCurrentProxy() == null);
	}
}
