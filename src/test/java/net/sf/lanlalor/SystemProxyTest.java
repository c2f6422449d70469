/*
 * Checks that the proxy commands rewrite the Internet Settings values that WinRegistry reads back.
 * Each test first replaces those values with registry(...). It then acts through the command
 * server with Program.get, or by calling Driver directly, and checks what WinRegistry answers.
 * Program.start runs once, before all the tests.
 */
package net.sf.lanlalor;

import static net.sf.lanlalor.WindowsHost.await;
import static net.sf.lanlalor.WindowsHost.registry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.util.WinRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemProxyTest {
	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	@Test
	void enableAndDisableIEProxy() throws Exception {
		registry("ProxyEnable", "REG_DWORD", "0x0", "AutoConfigURL", "REG_SZ", "http://pac.corp.example/proxy.pac");
		Program.get("Driver_enableIEProxy");
		// Enabling points the proxy at localhost:9999 and removes AutoConfigURL.
		assertEquals("localhost:9999", WinRegistry.getCurrentProxy());
		assertEquals("0x1", WinRegistry.proxyIsEnabled());
		assertNull(WinRegistry.getAutoConfigURL());

		Program.get("Driver_disableIEProxy");
		assertNull(WinRegistry.getCurrentProxy());
		assertEquals("0x0", WinRegistry.proxyIsEnabled());

		// A proxy server that is not localhost:9999 survives a disable.
		registry("ProxyServer", "REG_SZ", "proxy.corp.example:3128");
		Program.get("Driver_disableIEProxy");
		assertEquals("proxy.corp.example:3128", WinRegistry.getCurrentProxy());
	}

	@Test
	void switchProxyRevertsEvenWhenThisProgramHadNotSetItself() throws Exception {
		// The values here look as if this program had set the proxy itself, so switchProxy turns
		// it off.
		registry("ProxyEnable", "REG_DWORD", "0x1", "ProxyServer", "REG_SZ", "localhost:9999");
		Program.get("Driver_switchProxy");
		assertNull(WinRegistry.getCurrentProxy());
		assertEquals("0x0", WinRegistry.proxyIsEnabled());
	}

	@Test
	void toggleIEProxy() throws Exception {
		registry("ProxyServer", "REG_SZ", "proxy.corp.example:3128");
		new Driver().toggleIEProxy(true);
		// The change is not assumed to be visible when toggleIEProxy returns, so await polls up to
		// 100 times, 100 ms apart.
		await(() -> "0x1".equals(WinRegistry.proxyIsEnabled()));
		new Driver().toggleIEProxy(false);
		await(() -> "0x0".equals(WinRegistry.proxyIsEnabled()));
		assertEquals("proxy.corp.example:3128", WinRegistry.getCurrentProxy());
	}
}
