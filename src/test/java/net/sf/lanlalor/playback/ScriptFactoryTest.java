/*
 * Checks that ScriptFactory.getScript returns a script's text unchanged, whether it comes from a
 * file path or from an http URL served by a local HttpServer.
 */
package net.sf.lanlalor.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class ScriptFactoryTest {
	@Test
	void readsAScriptFromItsFile(@TempDir Path dir) throws Exception {
		// Files.writeString stores the é as UTF-8, so the text only matches if getScript decodes
		// UTF-8.
		Path file = Files.writeString(dir.resolve("a.sah"), "_click(_link(\"é\"));\n");
		assertEquals("_click(_link(\"é\"));\n", new ScriptFactory().getScript(file.toString()).getScript());
	}

	@Test
	void readsAScriptFromItsURL() throws Exception {
		// Port 0 takes any free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/b.sah", x -> {
			byte[] body = "_navigateTo(\"/x\");".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/b.sah";
			assertEquals("_navigateTo(\"/x\");", new ScriptFactory().getScript(url).getScript());
		} finally {
			server.stop(0);
		}
	}
}
