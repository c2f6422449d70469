/*
 * Tests playback over the program's HTTP commands. Each test makes its own session from a name
 * plus System.nanoTime, so it starts with no state left by another test. A test queues steps with
 * Driver_ commands and then acts as the browser through Player_nextStep: a call with no status
 * takes the next step, and a call with a status reports how the step ended. Driver_doneStep is the
 * client's poll, and the assertions fix what it answers before a step is taken, while it runs and
 * after it is reported.
 */
package net.sf.lanlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Playback: a client queues steps for a session's browser (Driver_*); the browser, played here by
 * the test, takes them and reports how each ended (Player_nextStep).
 */
class PlaybackTest {
	/**
	 * Program.start returns at once after its first success, so every test class can call it and
	 * the program still starts only once per JVM.
	 */
	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	/** A new session, restarted for playback. */
	private static String session(String name) throws Exception {
		String session = "opkeysid=" + name + System.nanoTime();
		// Restarting is what makes the session ready: startAndRestart shows that a session that
		// was only started answers false to Driver_isReady.
		Program.get("Driver_restart?" + session);
		return session;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	void startAndRestart() throws Exception {
		String session = "opkeysid=start" + System.nanoTime();
		HttpURLConnection start = (HttpURLConnection) new URL(Program.BASE + "Driver_start?" + session + "&startUrl="
				+ enc("http://localhost/next")).openConnection();
		// Redirects are not followed, so the test can check the 302 status and its Location header
		// instead of ending up at the startUrl.
		start.setInstanceFollowRedirects(false);
		assertEquals(302, start.getResponseCode());
		assertEquals("http://localhost/next", start.getHeaderField("Location"));
		assertEquals("false", Program.get("Driver_isReady?" + session));
		Program.get("Driver_restart?" + session);
		assertEquals("true", Program.get("Driver_isReady?" + session));
	}

	@Test
	void theBrowserTakesAQueuedStepAndDoneStepFollowsIt() throws Exception {
		String session = session("step");
		Program.get("Driver_setBrowserJS?" + session + "&browserJS=" + enc("var x=1;"));
		// With addSahi=true each call in the step gets the _sahi. prefix. The step handed out next
		// is the browser JS followed by that rewritten step, as the expected string shows.
		Program.get("Driver_setStep?" + session + "&addSahi=true&step=" + enc("_click(_link(\"Next\"));"));
		// The queued step has not been taken yet, so doneStep is still false.
		assertEquals("false", Program.get("Driver_doneStep?" + session));
		assertEquals("var x=1;_sahi._click(_sahi._link(\"Next\"));", Program.get("Player_nextStep?" + session));
		assertEquals("false", Program.get("Driver_doneStep?" + session));
		// Reporting success answers an empty body. Only this report turns doneStep to true,
		// because taking the step alone left it false.
		assertEquals("", Program.get("Player_nextStep?status=success&" + session));
		assertEquals("true", Program.get("Driver_doneStep?" + session));
	}

	@Test
	void aFailureOrAnErrorStopsPlaybackWithItsMessage() throws Exception {
		// Both statuses are checked the same way: doneStep answers the status, a colon and the
		// message (message=no+a decodes to "no a"). The queued b() is never asked for.
		for (String status : new String[] { "failure", "error" }) {
			String session = session(status);
			Program.get("Driver_setStep?" + session + "&step=a()");
			Program.get("Driver_setStep?" + session + "&step=b()");
			assertEquals("a()", Program.get("Player_nextStep?" + session));
			assertEquals("", Program.get("Player_nextStep?status=" + status + "&message=no+a&" + session));
			assertEquals(status + ":no a", Program.get("Driver_doneStep?" + session));
		}
		// A session that was never restarted gets the fixed error text in the same status:message
		// form.
		assertEquals("error:Playback session not started. Verify that proxy is set on the browser.",
				Program.get("Driver_doneStep?opkeysid=none" + System.nanoTime()));
	}

	@Test
	void getVariable() throws Exception {
		String session = "opkeysid=variable" + System.nanoTime();
		// The relation variable is empty until Driver_setParentElementForRelation stores the step
		// for this session.
		assertEquals("", Program.get("Driver_getVariable?key=__opkey__lastIdentifiedRelation&" + session));
		Program.get("Driver_setParentElementForRelation?step=" + enc("_div(0)") + "&" + session);
		assertEquals("_div(0)", Program.get("Driver_getVariable?key=__opkey__lastIdentifiedRelation&" + session));
	}
}
