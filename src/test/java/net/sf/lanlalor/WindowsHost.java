package net.sf.lanlalor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helpers for the Windows host's jobs: the stand-in registry, copies of the install folder, the
 * program's classes run in a new JVM, and the HTTPS bridge.
 */
final class WindowsHost {
	/** Sets the stand-in registry's Internet Settings to these (name, type, data) values alone. */
	static void registry(String... values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i += 3) sb.append(values[i] + "\t" + values[i + 1] + "\t" + values[i + 2] + "\n");
		Path store = Paths.get(System.getenv("WINDOWS_STUB_HOME"), "registry");
		Files.createDirectories(store.getParent());
		Files.writeString(store, sb);
	}

	/** A new folder under target/ holding copies of these folders of the checkout. */
	static Path install(String... folders) throws IOException {
		Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "install");
		for (String folder : folders) {
			Path from = Paths.get(folder);
			try (Stream<Path> files = Files.walk(from)) {
				for (Path file : files.collect(Collectors.toList())) {
					Files.copy(file, dir.resolve(file.toString()), StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		return dir;
	}

	static Process start(Path dir, String... javaArgs) throws IOException {
		List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(javaArgs));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	/** Runs java with these arguments in the folder and answers what it printed. */
	static String java(Path dir, String... javaArgs) throws Exception {
		Process process = start(dir, javaArgs);
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/** A section of the folder's tools/proxy.properties. */
	static Properties section(Path dir, String name) throws IOException {
		String text = Files.readString(dir.resolve("tools/proxy.properties"));
		int start = text.indexOf("[" + name + "]") + name.length() + 2;
		int end = text.indexOf("[", start);
		Properties section = new Properties();
		section.load(new StringReader(text.substring(start, end < 0 ? text.length() : end)));
		return section;
	}

	/** The answer of the HTTPS bridge on the port to the query (an error as "HTTP <status>"), trusting only the folder's root CA. */
	static String bridge(Path dir, int port, String query) throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null);
		try (InputStream in = new FileInputStream(dir.resolve("userdata/certgen/X509CA/ca/new_ca.crt").toFile())) {
			trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + port + "/?" + query).openConnection();
		connection.setSSLSocketFactory(ssl.getSocketFactory());
		if (connection.getResponseCode() >= 400) return "HTTP " + connection.getResponseCode();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
