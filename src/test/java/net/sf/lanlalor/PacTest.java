/*
 * Tests proxy auto-config. PacDownloader copies the script that the registry's AutoConfigURL
 * names, by URL or by file path, into currentPacFile.pac. PacProxySelector.evalPac runs a PAC
 * script with the helpers in config/pacFunctions.js. The selector the program installs picks
 * proxies per URL. The last test runs this class's main in a separate JVM inside a copied install,
 * so configuration loads from that copy, and then checks the printed lines.
 */
package net.sf.lanlalor;

import static net.sf.lanlalor.WindowsHost.registry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.util.Utils;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class PacTest {
	/**
	 * Covers each kind of answer: SOCKS for one domain, DIRECT for 127.*, an exception for one
	 * host, and a proxy with DIRECT fallback for everything else.
	 */
	static final String PAC = "function FindProxyForURL(url, host) {\n"
			+ "	if (dnsDomainIs(host, \".socks.example\")) return \"SOCKS localhost:1080\";\n"
			+ "	if (shExpMatch(host, \"127.*\")) return \"DIRECT\";\n"
			+ "	if (host == \"broken.example\") throw \"no proxy\";\n"
			+ "	return \"PROXY localhost:3128; DIRECT\";\n}\n";

	@Test
	void downloadsTheAutoConfigScriptByUrlOrPath() throws Exception {
		Path install = WindowsHost.install();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/proxy.pac", exchange -> {
			// PAC.length() equals its byte count only because the script is ASCII.
			exchange.sendResponseHeaders(200, PAC.length());
			exchange.getResponseBody().write(PAC.getBytes());
			exchange.close();
		});
		server.start();
		try {
			registry("AutoConfigURL", "REG_SZ", "http://localhost:" + server.getAddress().getPort() + "/proxy.pac");
			PacDownloader.main(new String[] { install.toString() });
			assertEquals(PAC, Files.readString(install.resolve("currentPacFile.pac")));
		} finally {
			server.stop(0);
		}
		Path file = Files.writeString(install.resolve("file.pac"), "function FindProxyForURL(url, host) { return \"DIRECT\"; }");
		registry("AutoConfigURL", "REG_SZ", file.toString());
		PacDownloader.main(new String[] { install.toString() });
		assertEquals(Files.readString(file), Files.readString(install.resolve("currentPacFile.pac")));
	}

	@Test
	void pacFilesCallTheHelperFunctions() {
		// Most helpers get a matching and a non-matching case. join() turns the array into one
		// comma-separated string, so one assertion checks every result in order.
		String pac = "function FindProxyForURL(url, host) { return [isPlainHostName(host), isPlainHostName(\"intranet\"),"
				+ " dnsDomainIs(host, \".corp.example\"), dnsDomainIs(\"corp.example\", \".corp.example\"),"
				+ " localHostOrDomainIs(\"www\", host), localHostOrDomainIs(\"www.other.example\", host),"
				+ " isResolvable(\"localhost\"), isResolvable(\"nowhere.invalid\"), dnsResolve(\"localhost\"),"
				+ " isInNet(\"localhost\", \"127.0.0.0\", \"255.0.0.0\"), isInNet(\"10.2.0.1\", \"10.1.0.0\", \"255.255.0.0\"),"
				+ " dnsDomainLevels(host), shExpMatch(url, \"http://*.corp.example/*\"), shExpMatch(\"wwwXcorp\", \"www.corp\"),"
				+ " weekdayRange(\"SUN\", \"SAT\"), weekdayRange(\"SAT\", \"FRI\", \"GMT\"),"
				+ " dateRange(\"JAN\", \"DEC\"), dateRange(1990, 2000), dateRange(1, \"JAN\", 1990, 31, \"DEC\", 2999),"
				+ " timeRange(0, 24), timeRange(25)].join(); }";
		String functions = Utils.readFileAsString("config/pacFunctions.js");
		assertEquals("false,true,true,false,true,false,true,false,127.0.0.1,true,false,2,true,false,true,true,true,false,true,true,false",
				PacProxySelector.evalPac("http://www.corp.example/a", "www.corp.example", pac, functions));
		// typeof java is "undefined", so a PAC script cannot reach Java through the evaluator.
		assertEquals("undefined", PacProxySelector.evalPac("http://www.corp.example/a", "www.corp.example",
				"function FindProxyForURL(url, host) { return typeof java; }", functions), "a PAC file gets no Java");
	}

	/** In an install folder: the selector that the program installs at start, asked about each URL. */
	public static void main(String[] urls) {
		Configuration.init();
		PacProxySelector selector = PacProxySelector.getProxySelector();
		for (String url : urls) System.out.println(url + " " + selector.select(URI.create(url)));
		// Prints the host and port that the selector's settings give for the first URL.
		Properties settings = selector.getProxySettings(urls[0]);
		System.out.println("settings " + settings.getProperty("proxyhost") + ":" + settings.getProperty("proxyport"));
	}

	@Test
	void selectsTheProxyThePacFileNames() throws Exception {
		Path install = WindowsHost.install("config");
		Files.writeString(install.resolve("config/settings.properties"), "\npac_url=http://pac.corp.example/proxy.pac\n", StandardOpenOption.APPEND);
		Files.writeString(install.resolve("currentPacFile.pac"), PAC);
		String out = WindowsHost.java(install, PacTest.class.getName(), "http://www.corp.example/", "http://db.socks.example/",
				"http://127.0.0.1:8080/", "http://localhost:8080/", "http://broken.example/");
		// "PROXY localhost:3128; DIRECT" becomes an HTTP proxy followed by DIRECT, and the SOCKS
		// answer becomes a SOCKS proxy.
		assertTrue(out.contains("http://www.corp.example/ [HTTP @ localhost/127.0.0.1:3128, DIRECT]"), out);
		assertTrue(out.contains("http://db.socks.example/ [SOCKS @ localhost/127.0.0.1:1080]"), out);
		assertTrue(out.contains("http://127.0.0.1:8080/ [DIRECT]"), out);
		// The script would name the proxy for localhost, yet DIRECT is expected, so the selector
		// does not route localhost by the script.
		assertTrue(out.contains("http://localhost:8080/ [DIRECT]"), out);
		// A script that throws gives DIRECT.
		assertTrue(out.contains("http://broken.example/ [DIRECT]"), out);
		assertTrue(out.contains("settings localhost:3128"), out);
	}
}
