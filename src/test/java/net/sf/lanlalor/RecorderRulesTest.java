/*
 * Checks the rules of RecorderParser and StepWiseRecorder. These are the mapping from a recorded
 * action, tag and data to a keyword, the handling of a trailing [n] index, and the switch entries
 * SyncBrowser, SelectWindow and SelectFrame added when the page, window or frame changes. Parser
 * state survives between calls, so several tests parse a baseline step first. They also use URLs,
 * titles and names made unique with System.nanoTime, so no earlier test leaves a matching state.
 * Recording through HTTP checks ordering and dropping in StepWiseRecorder. The last test checks
 * which keywords ContextMenuKeywords puts into the menus, run on the FX thread.
 */
package net.sf.lanlalor;

import static net.sf.lanlalor.RecordingTest.frame;
import static net.sf.lanlalor.RecordingTest.fx;
import static net.sf.lanlalor.RecordingTest.get;
import static net.sf.lanlalor.RecordingTest.page;
import static net.sf.lanlalor.RecordingTest.sid;
import static net.sf.lanlalor.RecordingTest.step;
import static net.sf.lanlalor.command.RecorderParser.mapkeyForRecorder;
import static net.sf.lanlalor.command.RecorderParser.parseindex;
import static net.sf.lanlalor.command.RecorderParser.removeindex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.command.RecorderParser;
import net.sf.lanlalor.command.StepWiseRecorder;
import net.sf.lanlalor.ui.ContextMenuKeywords;
import net.sf.lanlalor.ui.ContextMenuUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules by which recorded steps become keywords, and by which the context menu offers them. */
class RecorderRulesTest {
	/**
	 * The polling tests need the running server, and the context-menu test needs the FX toolkit
	 * that start brings up.
	 */
	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	static List<String> actions(String steps) throws JSONException {
		return actions(new JSONArray(steps));
	}

	static List<String> actions(JSONArray steps) throws JSONException {
		List<String> actions = new ArrayList<String>();
		// Every entry must have an action string, otherwise getString throws JSONException.
		for (int i = 0; i < steps.length(); i++) actions.add(steps.getJSONObject(i).getString("action"));
		return actions;
	}

	/** RecorderParser's answer for these steps; its switching state carries over from earlier calls. */
	static JSONArray parse(String... steps) throws JSONException {
		// The steps are joined with commas into the one string doParsing takes, so two steps s1
		// and s2 arrive as "s1,s2". The answer is read back as a JSON array.
		return new JSONArray(new RecorderParser().doParsing(String.join(",", steps)));
	}

	/** The actions of the steps themselves, without the entries that switch browser, window or frame. */
	static List<String> keywords(JSONArray steps) throws JSONException {
		List<String> keywords = actions(steps);
		// removeAll drops every occurrence of the three switch actions and keeps the step keywords
		// in their order.
		keywords.removeAll(List.of("SyncBrowser", "SelectWindow", "SelectFrame"));
		return keywords;
	}

	static String click(String parent) {
		// This is a button click whose object has only a tag and a logical name; the parent
		// decides the page, window or frame it is on.
		return step("click", "'tag':'BUTTON','logicalname':'ok'", parent, "");
	}

	static JSONObject entry(JSONArray steps, String action) throws JSONException {
		// Returns the first entry with that action, or null when there is none. The SelectWindow
		// test relies on the null to show that no entry was added.
		for (int i = 0; i < steps.length(); i++) if (steps.getJSONObject(i).getString("action").equals(action)) return steps.getJSONObject(i);
		return null;
	}

	@Test
	void recordedActionsMapToKeywords() {
		// Only these exact pairs are pinned. click on A gives ClickLink, while _click on a gives
		// Click. For a checkbox the data is the checked state, so "true" gives DeSelectCheckBox
		// and "false" gives SelectCheckBox, while empty data leaves the raw action "click".
		assertEquals("ClickLink", mapkeyForRecorder("click", "A", ""));
		assertEquals("Click", mapkeyForRecorder("_click", "a", ""));
		assertEquals("Click", mapkeyForRecorder("Click", "BUTTON", ""));
		assertEquals("DeSelectCheckBox", mapkeyForRecorder("click", "checkbox", "true"));
		assertEquals("SelectCheckBox", mapkeyForRecorder("click", "checkbox", "false"));
		assertEquals("click", mapkeyForRecorder("click", "checkbox", ""));
		assertEquals("SelectRadioButton", mapkeyForRecorder("click", "radio", ""));
		assertEquals("TypeTextInTextArea", mapkeyForRecorder("setValue", "textarea", "x"));
		assertEquals("TypeTextOnEditBox", mapkeyForRecorder("_setValue", "INPUT", "x"));
		assertEquals("SelectDropDownItem", mapkeyForRecorder("setSelected", "SELECT", "x"));
		assertEquals("TypeSecureText", mapkeyForRecorder("TypeSecureText", "password", "x"));
	}

	@Test
	void theLastIndexIsStrippedAndBecomesTheObjectsIndex() throws JSONException {
		// Results pinned here: a[1]b[3] becomes a[1]b, x[2]y[2] becomes xy, a[1][] becomes a, and
		// a[] stays as it is.
		assertEquals("a[1]b", removeindex("a[1]b[3]"));
		assertEquals("xy", removeindex("x[2]y[2]"));
		assertEquals("a", removeindex("a[1][]"));
		assertEquals("a[]", removeindex("a[]"));
		// parseindex answers the last index as a string, "3" here, or null when the text has no
		// index.
		assertEquals("3", parseindex("a[1]b[3]"));
		assertNull(parseindex("a"));
		// In a parsed step, id and className both lose their indexes. className comes back as
		// class and sahiText as innertext. The object's index is 2, taken from the id, not the 4
		// from className.
		JSONArray steps = parse(step("click", "'tag':'INPUT','id':'submit[2]','className':'btn[4]','sahiText':'Go'", page("http://index.test/", "Index"), ""));
		// The step's own entry is the last one, because any switch entries come before it.
		JSONObject object = steps.getJSONObject(steps.length() - 1).getJSONArray("arguments").getJSONObject(0);
		assertEquals(List.of("submit", "btn", "Go", "2"), List.of(object.getString("id"), object.getString("class"), object.getString("innertext"), object.getString("index")));
	}

	@Test
	void syncBrowserComesWhenThePageChanges() throws JSONException {
		String u = "http://sync.test/" + System.nanoTime(), v = u + "/v", w = u + "/w";
		// This parse makes u the current page, so the identical click that follows brings no
		// SyncBrowser.
		parse(click(page(u, "Sync")));
		assertFalse(actions(parse(click(page(u, "Sync")))).contains("SyncBrowser"));
		String link = step("click", "'tag':'A','logicalname':'w','href':'" + w + "'", page(u, "Sync"), "");
		// A link whose href is another URL, w, brings SyncBrowser.
		assertTrue(actions(parse(link)).contains("SyncBrowser"));
		String indexedLink = step("click", "'tag':'A','logicalname':'w','href':'" + w + "[1]'", page(w, "Sync"), "");
		// Once the link to w is followed, a click on page w whose href is w[1] brings no
		// SyncBrowser.
		assertFalse(actions(parse(indexedLink)).contains("SyncBrowser"));
		// Moving to v, a page not yet seen, brings SyncBrowser again.
		assertTrue(actions(parse(click(page(v, "Sync")))).contains("SyncBrowser"));
	}

	@Test
	void selectWindowComesWhenTheTitleItsIndexOrTheWindowChanges() throws JSONException {
		String t = "Window " + System.nanoTime(), u = "http://window.test/";
		// The first click under a fresh title brings a SelectWindow whose windowname is that
		// title. The same click repeated brings none.
		assertEquals(t, entry(parse(click(page(u, t))), "SelectWindow").getString("windowname"));
		assertNull(entry(parse(click(page(u, t))), "SelectWindow"));
		// The same title with titleindex 1 counts as another window, and the entry carries the
		// index as the string "1".
		String second = page(u, t).replace("\"titleindex\":0", "\"titleindex\":1");
		assertEquals("1", entry(parse(click(second)), "SelectWindow").getString("titleindex"));
		// A windowid on the object also marks the window. Changing w1 to w2 brings SelectWindow
		// once, and the repeat of w2 brings none.
		String window1 = step("click", "'tag':'BUTTON','logicalname':'ok','windowid':'w1'", page(u, t + "b"), "");
		assertTrue(actions(parse(window1)).contains("SelectWindow"));
		assertTrue(actions(parse(window1.replace("w1", "w2"))).contains("SelectWindow"));
		assertFalse(actions(parse(window1.replace("w1", "w2"))).contains("SelectWindow"));
	}

	@Test
	void selectFrameComesBeforeAStepThatEntersOrChangesFrame() throws JSONException {
		String u = "http://frame.test/" + System.nanoTime(), page = page(u, "Frames");
		// This baseline parse puts the parser on the top page before the frame steps.
		parse(click(page));
		JSONArray entered = parse(click(frame(u + "/f1", "Frames", page)));
		assertEquals(List.of("SelectFrame", "Click"), actions(entered));
		// Entering a frame from the top page gives a SelectFrame with the frame's URL as
		// parenturl. Staying in f1 gives none. Moving to f2 gives a SelectFrame without parenturl.
		assertEquals(u + "/f1", entered.getJSONObject(0).getString("parenturl"));
		assertEquals(List.of("Click"), actions(parse(click(frame(u + "/f1", "Frames", page)))));
		JSONArray changed = parse(click(frame(u + "/f2", "Frames", page)));
		assertEquals(List.of("SelectFrame", "Click"), actions(changed));
		assertFalse(changed.getJSONObject(0).has("parenturl"));
	}

	@Test
	void parsingPutsTypingFirstAndDropsAThirdTyping() throws JSONException {
		String page = page("http://order.test/", "Order"), click = click(page);
		String type = step("setValue", "'tag':'INPUT','logicalname':'q'", page, "a");
		String secure = step("TypeSecureText", "'tag':'INPUT','type':'password','logicalname':'p'", page, "s");
		// In whatever order they are recorded, typing comes out before the click. A typing step
		// repeated after the click, as the third step, is dropped, both for plain and for secure
		// text.
		assertEquals(List.of("TypeTextOnEditBox", "Click"), keywords(parse(click, type)));
		assertEquals(List.of("TypeSecureText", "Click"), keywords(parse(click, secure)));
		assertEquals(List.of("TypeTextOnEditBox", "Click"), keywords(parse(type, click, type)));
		assertEquals(List.of("TypeSecureText", "Click"), keywords(parse(secure, click, secure)));
	}

	@Test
	void pollingKeepsTheFirstOfTwoClicksPutsTypingFirstAndDropsAThirdTyping() throws Exception {
		String sid = sid(), page = page("http://poll.test/", "Poll");
		get("Driver_record", sid);
		String[] names = new String[7];
		// Names carry the sid, so the contains checks cannot match steps recorded by other tests.
		for (int i = 0; i < names.length; i++) names[i] = "n" + i + sid;
		get("StepWiseRecorder_record", sid, "step", step("click", "'tag':'A','logicalname':'" + names[0] + "'", page, ""));
		get("StepWiseRecorder_record", sid, "step", step("click", "'tag':'A','logicalname':'" + names[1] + "'", page, ""));
		String steps = get("StepWiseRecorder_getSteps", sid);
		// Of two clicks recorded back to back, only the first is in the polled steps.
		assertTrue(steps.contains(names[0]) && !steps.contains(names[1]), steps);
		get("StepWiseRecorder_record", sid, "step", step("click", "'tag':'A','logicalname':'" + names[2] + "'", page, ""));
		get("StepWiseRecorder_record", sid, "step", step("setValue", "'tag':'INPUT','logicalname':'" + names[3] + "'", page, "x"));
		steps = get("StepWiseRecorder_getSteps", sid);
		// A typing recorded after a click comes out before it.
		assertTrue(steps.indexOf(names[3]) < steps.indexOf(names[2]), steps);
		for (int i = 4; i < 7; i++) {
			// Step 4 is setValue, 5 is click and 6 is setValue, so the third typing, names[6],
			// must be dropped as in parse.
			String action = i == 5 ? "click" : "setValue";
			get("StepWiseRecorder_record", sid, "step", step(action, "'tag':'INPUT','logicalname':'" + names[i] + "'", page, "x"));
		}
		steps = get("StepWiseRecorder_getSteps", sid);
		assertTrue(steps.contains(names[4]) && steps.contains(names[5]) && !steps.contains(names[6]), steps);
	}

	@Test
	void theSameStepRepeatedWithin500msIsDropped() throws Exception {
		String sid = sid(), step = step("click", "'tag':'A','logicalname':'" + sid + "'", page("http://repeat.test/", "Repeat"), "");
		get("Driver_record", sid);
		// as on the program's first step
		Field time = StepWiseRecorder.class.getDeclaredField("currenttime");
		time.setAccessible(true);
		// currenttime is static, so setLong takes a null target.
		time.setLong(null, 0);
		get("StepWiseRecorder_record", sid, "step", step);
		get("StepWiseRecorder_record", sid, "step", step);
		// Splitting around sid gives one more piece than there are occurrences, as long as text
		// follows the last one, so length minus 1 counts the recorded copies.
		assertEquals(1, get("Driver_getAllRecordedSteps", sid).split(sid).length - 1);
		// After 600 ms, past the 500 ms window, the same step is kept again.
		Thread.sleep(600);
		get("StepWiseRecorder_record", sid, "step", step);
		assertEquals(2, get("Driver_getAllRecordedSteps", sid).split(sid).length - 1);
	}

	static List<String> texts(Menu menu) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) texts.add(item.getText());
		return texts;
	}

	@Test
	void theContextMenuOffersTheKeywordsOfTheElementsTagAndType() throws Exception {
		// The action menu offers these four keywords whatever the element is.
		List<String> generic = List.of("Click", "DoubleClick", "MouseHover", "Web_ClickByText");
		try {
			fx(() -> {
				// An INPUT of type email adds Web_TypeByText and the editbox getters but not the
				// text-area ones, and the salesforcemenu stays empty. A lower-case "input" gets
				// only the generic four, so the tag is matched with its case.
				ContextMenuKeywords.initializeContextMenuUI("INPUT", "email");
				List<String> email = new ArrayList<String>(generic);
				email.add("Web_TypeByText");
				assertEquals(email, texts(ContextMenuUI.actionmenu));
				assertTrue(texts(ContextMenuUI.getmenu).contains("GetEditboxValue"));
				assertFalse(texts(ContextMenuUI.getmenu).contains("GetTextAreavalue"));
				assertTrue(ContextMenuUI.salesforcemenu.getItems().isEmpty());
				ContextMenuKeywords.initializeContextMenuUI("TEXTAREA", "textarea");
				assertTrue(texts(ContextMenuUI.actionmenu).contains("Web_TypeByText"));
				ContextMenuKeywords.initializeContextMenuUI("input", "email");
				assertEquals(generic, texts(ContextMenuUI.actionmenu));
				// recordingmode is static and shared by all tests, so the finally block sets it
				// back to NORMAL for the tests that follow.
				Driver.recordingmode = "SALESFORCE";
				ContextMenuKeywords.initializeContextMenuUI("A", "");
				assertTrue(texts(ContextMenuUI.salesforcemenu).containsAll(List.of("SF_GoToHome", "SF_Logout")));
				return null;
			});
		} finally {
			Driver.recordingmode = "NORMAL";
		}
	}
}
