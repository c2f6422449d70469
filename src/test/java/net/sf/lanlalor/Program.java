/*
 * Starts the program inside the test JVM and wraps its HTTP command interface. start runs
 * Proxy.main on a daemon thread. It then polls every 200 ms until the companion window's stage is
 * set and Driver_isAlive answers alive, and gives up after 60 seconds. get, post and status append
 * the command string, query included, to BASE.
 */
package net.sf.lanlalor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.sf.lanlalor.ui.CompaninoUI;

/**
 * Starts the program once per test run, as its start does (Proxy.main on this checkout), and
 * calls its commands.
 */
public final class Program {
	public static final String BASE = "http://localhost:9999/_s_/dyn/";
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		// Proxy.main runs on its own thread so start can keep polling. As a daemon thread it does
		// not keep the test JVM alive.
		Thread main = new Thread(() -> {
			try {
				Proxy.main(new String[] { System.getProperty("user.dir") });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		main.setDaemon(true);
		main.start();
		long end = System.currentTimeMillis() + 60000;
		// Both conditions are awaited: the stage has to exist for the UI tests, and the HTTP
		// endpoint has to answer before any command is sent.
		while (CompaninoUI.mainstage == null || !isAlive()) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("the program did not start");
			Thread.sleep(200);
		}
		started = true;
	}

	private static boolean isAlive() {
		try {
			// While the server is still coming up, a refused connection arrives as an IOException
			// and is read here as not alive yet.
			return "alive".equals(get("Driver_isAlive"));
		} catch (IOException e) {
			return false;
		}
	}

	/** The body of the command's answer; an error status throws. */
	public static String get(String command) throws IOException {
		return call(command, null);
	}

	public static String post(String command, String body) throws IOException {
		return call(command, body);
	}

	/**
	 * Unlike get, this returns the response code instead of throwing on an error status, because
	 * getResponseCode does not throw for 4xx or 5xx.
	 */
	public static int status(String command) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + command).openConnection();
		return connection.getResponseCode();
	}

	private static String call(String command, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + command).openConnection();
		if (body != null) {
			// Enabling output turns the GET into a POST that carries the body.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
