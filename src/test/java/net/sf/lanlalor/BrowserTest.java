/*
 * Integration tests that start the program once, serve start pages from an in-process HTTP server,
 * and drive browser launch, recording, playback and kill through command URLs. A browser test
 * makes a unique session id and launches with a start URL whose path is that id. It waits until
 * the page server has logged that path, then kills the browser through the child process whose
 * arguments contain the id. Later tests cover the native recorder's process and its missing-file
 * message, and the recorder type dialog's buttons.
 */
package net.sf.lanlalor;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.session.Session;
import net.sf.lanlalor.ui.ContextMenuUI;
import net.sf.lanlalor.ui.Dashboard;
import net.sf.lanlalor.ui.RecorderTypeSelector;
import net.sf.lanlalor.util.BrowserType;
import net.sf.lanlalor.util.BrowserTypesLoader;

/** Launching and ending browsers (Debian's chromium) on start pages served by the test. */
class BrowserTest {
	/**
	 * Server threads append to this list while test threads count it, so it is synchronized.
	 */
	private static final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		// all interfaces: Driver_initialized sends the browser on by the machine's name
		server = HttpServer.create(new InetSocketAddress(0), 0);
		// Every path answers 200 with no body (length -1). Logging the path is all the tests need.
		server.createContext("/", exchange -> {
			pages.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String launch(String command, String sid) throws IOException {
		// The path is the session id, so a hit proves that this session's browser loaded it, not
		// another test's browser.
		String startUrl = "http://localhost:" + server.getAddress().getPort() + "/" + sid;
		// The command must end with ? or & because the parameters are appended as they are. The
		// start URL is encoded because it is itself a parameter value.
		return Program.get(command + "opkeysid=" + sid + "&startUrl=" + URLEncoder.encode(startUrl, StandardCharsets.UTF_8));
	}

	/** Waits until the browsers have loaded the session's start page that many times. */
	private static void awaitPage(String sid, int times) throws InterruptedException {
		// Polls every 200 ms for up to 30 s. times counts all loads so far, so relaunches of one
		// session wait for 2 and then 3.
		long end = System.currentTimeMillis() + 30000;
		while (Collections.frequency(pages, "/" + sid) < times) {
			assertTrue(System.currentTimeMillis() < end, "no browser loaded the start page");
			Thread.sleep(200);
		}
	}

	/** Driver_kill ends the session's browser and its child processes. */
	private static void kill(String sid) throws Exception {
		// get() fails the test if no child of the test JVM has the sid among its arguments.
		// Descendants are collected before the kill, because a dead process's children can no
		// longer be found through it.
		ProcessHandle main = ProcessHandle.current().children()
				.filter(p -> Arrays.toString(p.info().arguments().orElse(new String[0])).contains(sid)).findFirst().get();
		List<ProcessHandle> browser = main.descendants().collect(Collectors.toList());
		browser.add(main);
		Program.get("Driver_kill?opkeysid=" + sid);
		long end = System.currentTimeMillis() + 10000;
		// ended: gone, or a zombie (without a command line) where nothing reaps orphans
		while (!browser.stream().allMatch(p -> !p.isAlive() || p.info().command().isEmpty())) {
			// Allows 10 s, polling every 200 ms.
			assertTrue(System.currentTimeMillis() < end, "the browser still runs");
			Thread.sleep(200);
		}
	}

	@Test
	void loadsThisSystemsBrowsersFromTheirFile() {
		// reload true reads the file again, so a map cached by the running program cannot hide
		// what the file holds. Only chrome is expected for this system.
		Map<String, BrowserType> types = BrowserTypesLoader.getAvailableBrowserTypes(true);
		assertEquals(Set.of("chrome"), types.keySet());
		BrowserType chrome = types.get("chrome");
		assertEquals("/usr/bin/chromium", chrome.path());
		assertEquals("chromium", chrome.processName());
		assertTrue(chrome.options().startsWith("--no-sandbox --no-first-run "));
		assertFalse(chrome.useSystemProxy());
	}

	@Test
	void getBrowsersList() throws Exception {
		// The JSON array comes back with its quotes backslash-escaped, as if inside a JavaScript
		// string.
		assertEquals("[\\\"chrome\\\"]", Program.get("Driver_getBrowsersList"));
	}

	@Test
	void checkbrowserexist() throws Exception {
		assertEquals("true", Program.get("Driver_checkbrowserexist?browser=chrome"));
	}

	@Test
	void launchAndRecordThenKillWithTheNativeRecorder() throws Exception {
		String sid = "record" + System.nanoTime();
		launch("Driver_launchAndRecord?browser=chrome&", sid);
		awaitPage(sid, 1);
		assertEquals("true", Program.get("Driver_isReady?opkeysid=" + sid));
		assertEquals("true", Program.get("Driver_isRecording?opkeysid=" + sid));
		String jar = sleeperJar();
		assertEquals("NativeRecorderOpened", Program.get("Driver_startNativeRecording?path=" + jar));
		// The path is handed out once. The second call finds it consumed and gets an empty answer.
		assertEquals(jar, Program.get("Driver_getJavaApplicationPath"));
		assertEquals("", Program.get("Driver_getJavaApplicationPath"));
		// The started recorder process must still run now and must end within 10 s of the
		// session's kill.
		Process recorder = Dashboard.nativerecorder;
		assertTrue(recorder.isAlive());
		kill(sid);
		assertTrue(recorder.waitFor(10, SECONDS));
	}

	@Test
	void launchAndPlayback() throws Exception {
		String sid = "playback" + System.nanoTime();
		// This message comes back at once, before any page load, so awaitPage checks that the
		// launch happened.
		assertEquals("Success: Browser is getting started.", launch("Driver_launchAndPlayback?browser=chrome&", sid));
		awaitPage(sid, 1);
		assertEquals("true", Program.get("Driver_isReady?opkeysid=" + sid));
		assertEquals("false", Program.get("Driver_isRecording?opkeysid=" + sid));
		kill(sid);
	}

	@Test
	void anUnknownBrowserIsNotLaunched() throws Exception {
		// An unknown browser name gets the session-not-started error.
		assertEquals("Error: Playback session not started. Verify that proxy is set on the browser.",
				launch("Driver_launchAndRecord?browser=netscape&", "unknown" + System.nanoTime()));
	}

	@Test
	void launchPreconfiguredBrowser() throws Exception {
		String sid = "preconfigured" + System.nanoTime();
		launch("Driver_launchPreconfiguredBrowser?browserType=chrome&", sid);
		awaitPage(sid, 1);
		kill(sid);
	}

	@Test
	void aMissingApplicationIsShownAndStopsRecording() throws Exception {
		// Cleared so that the later check sees only a value this command set.
		Driver.saascommand = null;
		// Runs off the test thread because the command does not answer until the message dialog is
		// dismissed, and the test thread must find and close it.
		CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
			try {
				return Program.get("Driver_startNativeRecording?path=/no/such.jar");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		JOptionPane message = null;
		// Every 200 ms, for up to 10 s, looks through all showing JDialogs for one that holds a
		// JOptionPane.
		for (long end = System.currentTimeMillis() + 10000; message == null; Thread.sleep(200)) {
			assertTrue(System.currentTimeMillis() < end, "no message shown");
			for (Window window : Window.getWindows()) {
				if (!window.isShowing() || !(window instanceof JDialog)) continue;
				for (Component c : ((JDialog) window).getContentPane().getComponents()) {
					if (c instanceof JOptionPane) message = (JOptionPane) c;
				}
			}
		}
		assertEquals("Path doesnot exist /no/such.jar", message.getMessage());
		assertEquals("stoprecording", Driver.saascommand);
		JOptionPane ok = message;
		// Setting the value on the event thread closes the dialog, which lets the blocked command
		// return its empty answer.
		SwingUtilities.invokeAndWait(() -> ok.setValue(JOptionPane.OK_OPTION));
		assertEquals("", answer.get(10, SECONDS));
	}

	@Test
	void recorderTypeSelectorClosesOrLaunchesAndRecords() throws Exception {
		String sid = "selector" + System.nanoTime();
		launch("Driver_launchAndRecord?browser=chrome&", sid);
		awaitPage(sid, 1);
		kill(sid);
		// The browser is killed first. Each recording button then relaunches the same session, so
		// the start page count rises to 2 and then 3.
		RecorderTypeSelector.main(new String[0]);
		Map<String, JButton> buttons = new HashMap<String, JButton>();
		// The buttons sit in the dialog's first panel and are keyed by tooltip. Each must have an
		// icon of nonzero width.
		for (Component c : ((JPanel) RecorderTypeSelector.dialog.getContentPane().getComponent(0)).getComponents()) {
			JButton button = (JButton) c;
			assertTrue(button.getIcon().getIconWidth() > 0);
			buttons.put(button.getToolTipText(), button);
		}
		Driver.saascommand = null;
		SwingUtilities.invokeAndWait(buttons.get("Close Recorder")::doClick);
		assertEquals("stoprecording", Driver.saascommand);
		assertFalse(RecorderTypeSelector.dialog.isVisible());

		Session session = Session.getInstance(sid);
		// Reset before each button press, so isRecording afterwards shows that the press turned it
		// on.
		session.setIsRecording(false);
		SwingUtilities.invokeAndWait(buttons.get("Start Salesforce Recording")::doClick);
		assertEquals("SALESFORCE", Driver.recordingmode);
		// Salesforce mode also adds its item to the context menu.
		assertTrue(ContextMenuUI.contextMenu.getItems().contains(ContextMenuUI.salesforcemenu));
		awaitPage(sid, 2);
		assertTrue(session.isRecording());
		kill(sid);

		session.setIsRecording(false);
		SwingUtilities.invokeAndWait(buttons.get("Start Normal Recording")::doClick);
		assertEquals("NORMAL", Driver.recordingmode);
		awaitPage(sid, 3);
		assertTrue(session.isRecording());
		kill(sid);
	}

	/** Stands for the Java application that native recording starts. */
	public static class Sleeper {
		public static void main(String[] args) throws InterruptedException {
			// Sleeps 60 s, so it is alive when checked and ends on its own later.
			Thread.sleep(60000);
		}
	}

	/**
	 * Writes a runnable jar with Sleeper as Main-Class and its class file copied from the test
	 * classpath. Manifest-Version must be set, or the manifest's main attributes are not written.
	 */
	private static String sleeperJar() throws IOException {
		File jar = File.createTempFile("sleeper", ".jar");
		jar.deleteOnExit();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Sleeper.class.getName());
		String entry = Sleeper.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = Sleeper.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		return jar.getPath();
	}
}
