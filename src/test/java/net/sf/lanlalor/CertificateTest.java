/*
 * Tests importing the SSL root certificate, both through the command server and by running
 * CertificateImporter in a copied install. They also test the HTTPS bridge on port 9998. With
 * launchURL and callback, the bridge relays a command and answers callback(result) when the
 * callback is a valid name, the bare result otherwise, and HTTP 502 when the command fails. With
 * message, it hands the text to the companion window.
 */
package net.sf.lanlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.util.Utils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateTest {
	/**
	 * What certutil prints after adding a certificate to a store. Both tests look for it in the
	 * printed output.
	 */
	static final String IMPORTED = "CertUtil: -addstore command completed successfully.\n\nSucceeded";

	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	@Test
	void certificateImporterCreatesTheRootCaAndImportsIt() throws Exception {
		Path install = WindowsHost.install("config");
		String out = WindowsHost.java(install, "net.sf.lanlalor.ssl.CertificateImporter");
		assertTrue(out.contains(IMPORTED), out);
		assertTrue(Files.exists(install.resolve("userdata/certgen/X509CA/ca/new_ca.der")));
	}

	@Test
	void importSSLRootCertificate() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The import's result is only printed, so standard output is captured. It is restored in
		// finally even if the command fails.
		System.setOut(new PrintStream(printed, true));
		try {
			Program.get("Driver_importSSLRootCertificate");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains(IMPORTED), printed.toString());
	}

	@Test
	void httpsBridgeRelaysACommandAndWrapsTheAnswer() throws Exception {
		assertEquals("cb(\"alive\")", bridge("Driver_isAlive", "cb"));
		assertEquals("alive", bridge("Driver_isAlive", "not-a-name"));
		Program.get("Driver_setCompanionData?data=" + Utils.encode("say \"hi\""));
		// The stored text is quoted as a JavaScript string inside the callback, so its inner
		// quotes come back escaped.
		assertEquals("cb(\"say \\\"hi\\\"\")", bridge("Driver_getCompanionData", "cb"));
		assertEquals("HTTP 502", bridge("Driver_getFileContents?path=../../missing", "cb"));
	}

	static String bridge(String command, String callback) throws Exception {
		return WindowsHost.bridge(Paths.get(""), 9998, "launchURL=" + Utils.encode(Program.BASE + command) + "&callback=" + callback);
	}

	@Test
	void httpsBridgePassesAMessageToTheCompanion() throws Exception {
		// A message without launchURL still answers the not-found page, yet the message's text
		// reaches the companion.
		assertEquals("<h1>Launch URL NOT FOUND</h1>", WindowsHost.bridge(Paths.get(""), 9998,
				"message=" + Utils.encode("{\"Message\":\"saved from the web app\",\"Success\":true}")));
		assertEquals("saved from the web app", CompaninoUI.message);
	}
}
