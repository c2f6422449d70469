/*
 * Calls the command server's Driver_ commands by URL, as a browser page would, through
 * Program.get, post and status. It then checks both the answers and the static state left in
 * Driver, ContextMenuUI and CompaninoUI. All tests share the one server that Program.start
 * launches in @BeforeAll, together with its static state. For that reason the companion test
 * restores the CompaninoUI fields it changed. killRecorder runs in a separate JVM on port 9899, so
 * ending that program leaves the shared server running.
 */
package net.sf.lanlalor.command;

import static net.sf.lanlalor.Program.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.lanlalor.Program;
import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.ContextMenuUI;

/** The command server's own jobs, called as the browser page and the web app call them. */
class DriverCommandsTest {
	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	@Test
	void answersTheSimpleQueries() throws Exception {
		assertEquals("alive", get("Driver_isAlive"));
		assertEquals(System.getProperty("user.name"), get("Driver_getUserName"));
		long now = System.currentTimeMillis();
		// The answer is compared with wall-clock milliseconds, so it must lie within 5000 ms of
		// now.
		assertTrue(Math.abs(Long.parseLong(get("Driver_getNanoTime")) - now) < 5000);
		get("Driver_setControllerMode?mode=java");
	}

	@Test
	void switchesTheRecorderModeAndTheSalesforceMenu() throws Exception {
		// The options are the lines of config/recorderstype.txt joined with no separator, and the
		// ForSAAS form wraps them as cb("...").
		assertEquals("Normal RecordingSalesforce Recording", get("Driver_getRecorderTypeOptions"));
		assertEquals("cb(\"Normal RecordingSalesforce Recording\")", get("Driver_getRecorderTypeOptionsForSAAS?callback=cb"));
		get("Driver_setRecorderMode?mode=Salesforce%20Recording");
		// The mode is sent URL-encoded as %20. Choosing Salesforce adds salesforcemenu to the
		// context menu, and choosing Normal removes it again.
		assertEquals("SALESFORCE", get("Driver_getRecordingMode"));
		assertTrue(ContextMenuUI.contextMenu.getItems().contains(ContextMenuUI.salesforcemenu));
		get("Driver_setRecorderMode?mode=Normal%20Recording");
		assertEquals("NORMAL", get("Driver_getRecordingMode"));
		assertFalse(ContextMenuUI.contextMenu.getItems().contains(ContextMenuUI.salesforcemenu));
	}

	@Test
	void givesTwoPagesOfOneTitleTheIndexesZeroAndOne() throws Exception {
		get("Driver_setSyncTime?url=http://localhost:8080/");
		get("Driver_removeAbscondedId");
		Thread.sleep(1300); // setIdOfPage ignores calls that come within 1.2 s of the last
		// Each pause keeps a call clear of the 1.2 s window, so page1 and page2 both count and
		// answer "NF".
		assertEquals("NF", get("Driver_setIdOfPage?id=page1&title=Orders&browsersync=false"));
		Thread.sleep(1300);
		assertEquals("NF", get("Driver_setIdOfPage?id=page2&title=Orders&browsersync=false"));
		// No pause comes before this call, so it answers "" and page3 then reads index 0.
		assertEquals("", get("Driver_setIdOfPage?id=page3&title=Orders&browsersync=false"));
		assertEquals("0", get("Driver_getPageTitleIndex?id=page1&title=Orders"));
		assertEquals("1", get("Driver_getPageTitleIndex?id=page2&title=Orders"));
		assertEquals("0", get("Driver_getPageTitleIndex?id=page3&title=Orders"));

		get("Driver_setFocusedWindowID?id=page2&title=Orders");
		// Setting the focused window also makes page2 the current window.
		assertEquals("page2", get("Driver_getFocusedWindowID"));
		assertEquals("page2", get("Driver_getCurrentWindowID"));
		// handleDynamicTitle answers the id it was given, and page2 under its new title Invoices
		// reads index 0.
		assertEquals("page2", get("Driver_handleDynamicTitle?id=page2&title=Invoices&browsersync=false"));
		assertEquals("page1", get("Driver_handleDynamicTitle?id=page1&title=Invoices&browsersync=false"));
		assertEquals("0", get("Driver_getPageTitleIndex?id=page2&title=Invoices"));

		get("Driver_updateIdOfPage?id=page2&title=Invoices&browsersync=false");
		get("Driver_setTimeForWindowOpened");
		Thread.sleep(1300);
		// After updateIdOfPage, a new page with the title Invoices answers page2, the id already
		// known for that title, instead of "NF".
		assertEquals("page2", get("Driver_setIdOfPage?id=page4&title=Invoices&browsersync=false"));

		assertEquals("false", get("Driver_getRefreshValue"));
		get("Driver_setRefreshValue");
		// The refresh flag is read once: the first get after a set answers true, and the next one
		// answers false.
		assertEquals("true", get("Driver_getRefreshValue"));
		assertEquals("false", get("Driver_getRefreshValue"));
	}

	@Test
	void relaysEachValueOnceWrappedInTheCallback() throws Exception {
		// Each pair holds a setter with its parameter name and the getter that relays the value.
		String[][] relays = { { "setCommandforSaas?command", "getSAASCommand" },
				{ "setDesktopRecorderCommand?command", "getDesktopRecorderCommand" },
				{ "setLogicalName?data", "getLogicalName" }, { "setRecorderViewText?data", "getRecorderViewText" },
				{ "setSpyDataForDesktopRecorder?element", "getSpyDataForDesktopRecorder" } };
		for (String[] relay : relays) {
			get("Driver_" + relay[0] + "=value1");
			// With a callback the getter answers cb("value1"). A second call answers "", so each
			// value is handed out only once. relay[1] names the pair that fails.
			assertEquals("cb(\"value1\")", get("Driver_" + relay[1] + "?callback=cb"), relay[1]);
			assertEquals("", get("Driver_" + relay[1]), relay[1]);
		}
		// Callback answers come as text/plain.
		assertTrue(new URL(Program.BASE + "Driver_getSAASCommand?callback=cb").openConnection().getContentType().startsWith("text/plain"));
		get("Driver_setCompanionData?data=shown");
		// Companion data is not used up: reading it twice gives the same value.
		assertEquals("shown", get("Driver_getCompanionData"));
		assertEquals("shown", get("Driver_getCompanionData"));
	}

	@Test
	void passesFlagsAndMessagesOnToTheCompanion() throws Exception {
		// Pause and resume set Driver.canrecord false and then true, and stopInjectionforOracle
		// clears caninject.
		assertEquals("Paused", get("Driver_pauseOpkeyRecording"));
		assertFalse(Driver.canrecord);
		assertEquals("Resumed", get("Driver_resumeOpkeyRecording"));
		assertTrue(Driver.canrecord);
		get("Driver_stopInjectionforOracle");
		assertFalse(Driver.caninject);
		assertEquals("", get("Driver_displayMessage?msg=hello"));

		get("Driver_isControlPressed");
		// Polls up to 100 times, 20 ms apart, about 2 s in all.
		for (int i = 0; i < 100 && Driver.isControlPressed; i++) Thread.sleep(20);
		assertFalse(Driver.isControlPressed, "the context menu's window follows the pointer");

		// With Success true, the message becomes "SUCCESS" in place of the JSON Message. With
		// Success false, the Message is copied and status goes false.
		assertEquals("Received", Program.post("Driver_sendMessageToSmartRecorder", "{\"Message\":\"null\",\"Success\":true}"));
		assertEquals("SUCCESS", CompaninoUI.message);
		Program.post("Driver_sendMessageToSmartRecorder", "{\"Message\":\"Duplicate object\",\"Success\":false}");
		assertEquals("Duplicate object", CompaninoUI.message);
		assertFalse(CompaninoUI.status);
		// These are static fields shared by every test on the server, so they are put back here.
		CompaninoUI.message = null;
		CompaninoUI.status = true;
	}

	@Test
	void readsFilesInsideTheInstallFolderOnly(@TempDir Path outside) throws Exception {
		// The replace turns each \n pair into a real newline, since the file's contents come back
		// unescaped inside cb("...").
		assertEquals("cb(\"Normal Recording\\nSalesforce Recording\\n\")".replace("\\n", "\n"),
				get("Driver_getFileContents?path=config/recorderstype.txt&callback=cb"));
		// A path that climbs out of the install folder with ../ is refused with status 500.
		assertEquals(500, Program.status("Driver_getFileContents?path=../../etc/passwd"));
		String file = new File("config/recorderstype.txt").getAbsolutePath();
		assertEquals("Normal Recording\nSalesforce Recording\n", get("net.sf.lanlalor.plugin.FileReader_contents?fileName=" + file));
		Path other = Files.writeString(outside.resolve("other.txt"), "other");
		// The FileReader plugin reads an absolute path inside the working folder but refuses a
		// file in the temporary folder with 500.
		assertEquals(500, Program.status("net.sf.lanlalor.plugin.FileReader_contents?fileName=" + other));
	}

	@Test
	void killRecorderEndsTheProgram(@TempDir Path base) throws Exception {
		Files.createDirectories(base.resolve("config"));
		Files.writeString(base.resolve("config/settings.properties"), "port=9899\n");
		// The settings file in the base folder sets the port this separate program listens on.
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "net.sf.lanlalor.Proxy", base.toString()).inheritIO().start();
		try {
			String command = "http://localhost:9899/_s_/dyn/Driver_";
			boolean alive = false;
			// Waits up to 150 tries, 200 ms apart (30 s), for isAlive to answer.
			for (int i = 0; i < 150 && !alive; i++) {
				try (InputStream in = new URL(command + "isAlive").openStream()) {
					alive = true;
				} catch (IOException e) {
					Thread.sleep(200);
				}
			}
			assertTrue(program.isAlive());
			try {
				new URL(command + "killRecorder").openStream().close();
			} catch (IOException e) {
				// the program ends before it answers
			}
			assertTrue(program.waitFor(20, TimeUnit.SECONDS));
			// killRecorder must end the program with exit code 1 within 20 s. The finally block
			// kills it if it is still running.
			assertEquals(1, program.exitValue());
		} finally {
			program.destroyForcibly();
		}
	}
}
