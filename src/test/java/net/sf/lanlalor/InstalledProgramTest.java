package net.sf.lanlalor;

import static net.sf.lanlalor.WindowsHost.await;
import static net.sf.lanlalor.WindowsHost.bridge;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import net.sf.lanlalor.util.Utils;
import net.sf.lanlalor.util.WinRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

/** The program started in a copy of the install folder, after ProxyFinder, with a PAC URL in its settings. */
@TestMethodOrder(OrderAnnotation.class)
class InstalledProgramTest {
	static final String COMMANDS = "http://localhost:9899/_s_/dyn/";
	static Path install;
	static HttpServer proxy;
	static Process program;

	@BeforeAll
	static void start() throws Exception {
		Program.start(); // makes the root CA and key store that the copy's HTTPS bridge uses
		proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] answer = ("via proxy " + exchange.getRequestURI()).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		proxy.start();
		install = WindowsHost.install("config", "tools", "userdata");
		// The leading newline puts the added keys on their own lines even if the file does not end
		// with one.
		Files.writeString(install.resolve("config/settings.properties"), "\nport=9899\npac_url=http://pac.corp.example/proxy.pac\n", StandardOpenOption.APPEND);
		Files.writeString(install.resolve("currentPacFile.pac"), "function FindProxyForURL(url, host) { return host == \"127.0.0.1\" ? \"PROXY localhost:"
				+ proxy.getAddress().getPort() + "\" : \"DIRECT\"; }");
		WindowsHost.registry("ProxyEnable", "REG_DWORD", "0x1", "ProxyServer", "REG_SZ", "proxy.corp.example:3128");
		ProxyFinderTest.proxyFinder(install, ProxyFinderTest.proxy("proxy.corp.example", "proxy.corp.example"));
		// ProxyFinder is done once the registry's override list reads localhost;127.0.0.1.
		await(() -> "localhost;127.0.0.1".equals(WinRegistry.getProxyOverride()));
		program = WindowsHost.start(install, "net.sf.lanlalor.Proxy", ".");
		// Closing stdin and copying stdout to the test's output keep the child from blocking on a
		// full pipe.
		program.getOutputStream().close();
		new Thread(() -> {
			try {
				program.getInputStream().transferTo(System.out);
			} catch (IOException e) {
			}
		}).start();
		// get answers empty on any failure, so await keeps polling until the command server is up.
		await(() -> get("Driver_isAlive").equals("alive"));
	}

	static String get(String command) {
		try {
			return new String(new URL(COMMANDS + command).openStream().readAllBytes());
		} catch (IOException e) {
			return "";
		}
	}

	@AfterAll
	static void stop() {
		if (program != null) program.destroyForcibly();
		proxy.stop(0);
	}

	@Test
	@Order(1)
	void routesItsOwnConnectionsByThePacFile() throws Exception {
		assertEquals("cb(\"alive\")", bridge(install, 9898, "launchURL=" + Utils.encode(COMMANDS + "Driver_isAlive") + "&callback=cb"));
		assertEquals("cb(\"via proxy http://127.0.0.1:9899/_s_/dyn/Driver_isAlive\")",
				bridge(install, 9898, "launchURL=" + Utils.encode("http://127.0.0.1:9899/_s_/dyn/Driver_isAlive") + "&callback=cb"));
		// the bridge relays to the command server alone
		assertEquals("HTTP 403", bridge(install, 9898, "launchURL=http://www.corp.example/x&callback=cb"));
	}

	@Test
	@Order(2)
	void resetProxyPutsBackTheSavedProxyAtExit() throws Exception {
		get("Driver_enableIEProxy");
		// The command makes the program the system proxy.
		assertEquals("localhost:9999", WinRegistry.getCurrentProxy());
		get("Driver_killRecorder");
		// Killing the recorder ends the program. On exit it must restore both the saved server and
		// the enabled flag.
		assertTrue(program.waitFor(30, TimeUnit.SECONDS));
		assertEquals("proxy.corp.example:3128", WinRegistry.getCurrentProxy());
		assertEquals("0x1", WinRegistry.proxyIsEnabled());
	}
}
