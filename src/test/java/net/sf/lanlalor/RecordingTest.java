/*
 * Tests the recorder end to end. The test acts as the browser by sending steps and DOM data
 * through HTTP commands. It acts as the web app by polling commands such as
 * Driver_getRecordedSteps and Driver_getSAASCommand. It acts as the user by firing
 * companion-window controls on the JavaFX thread through fx. All tests share one running program
 * and its static UI state in CompaninoUI, ContextMenuUI, InputDialog and Driver, so each builds a
 * fresh sid and unique names. The stop-and-save test is ordered last because it stops the
 * recording, and it then puts the window back.
 */
package net.sf.lanlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.ContextMenuUI;
import net.sf.lanlalor.ui.DomData;
import net.sf.lanlalor.ui.InputDialog;
import net.sf.lanlalor.ui.RecordedData;
import net.sf.lanlalor.ui.SpiedData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The recorder's jobs as the browser page, the web app and the companion window's user do them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordingTest {
	/**
	 * Sent as the ObjectImage of each recorded object in the table test.
	 */
	static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	/** JSON written with ' for ". */
	static String j(String s) {
		// Every ' becomes ", including any ' inside values, so values built with it cannot contain
		// a quote.
		return s.replace('\'', '"');
	}

	static String page(String url, String title) {
		// titleindex is written as 0 so that a test can replace "titleindex":0 to get a second
		// window with the same title.
		return j("{'url':'" + url + "','title':'" + title + "','titleindex':0,'tag':'BODY'}");
	}

	/** An iframe's element's parent: the iframe, with the window's title, in the page. */
	static String frame(String src, String title, String page) {
		// The closing brace comes after page, so the whole page JSON is nested as the iframe's
		// parent.
		return j("{'url':'" + src + "','src':'" + src + "','title':'" + title + "','titleindex':0,'tag':'iframe','name':'','parent':") + page + "}";
	}

	/** A recorded step: its action, its object's properties (without braces), its parent and its data. */
	static String step(String action, String object, String parent, String data) {
		// The result has the shape {action, arguments:[{object fields, parent}, {data,
		// type:string}]}. The data passes through j too, so a ' in it turns into ".
		return j("{'action':'" + action + "','arguments':[{" + object + ",'parent':") + parent
				+ j("},{'data':'" + data + "','type':'string'}]}");
	}

	static String sid() {
		return "rec" + System.nanoTime();
	}

	/**
	 * parameters are name and value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
	 * Only values are URL-encoded; names go in as they are.
	 */
	static String get(String command, String sid, String... parameters) throws Exception {
		StringBuilder query = new StringBuilder(command + "?opkeysid=" + sid);
		for (int i = 0; i < parameters.length; i += 2) {
			query.append('&').append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		}
		return Program.get(query.toString());
	}

	/**
	 * Runs the task on the FX application thread and waits up to 20 s. Anything the task throws,
	 * assertion errors included, comes back wrapped in ExecutionException and fails the test; a
	 * timeout throws TimeoutException.
	 */
	static <T> T fx(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	/**
	 * A depth-first search in child order that returns the first match. With text null, any node
	 * of the type matches. Otherwise only a Button whose text or tooltip text equals text matches.
	 */
	static Node find(Parent root, Class<?> type, String text) {
		for (Node node : root.getChildrenUnmodifiable()) {
			if (type.isInstance(node) && (text == null || node instanceof Button && (text.equals(((Button) node).getText())
					|| ((Button) node).getTooltip() != null && text.equals(((Button) node).getTooltip().getText())))) return node;
			Node found = node instanceof Parent ? find((Parent) node, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	static Button button(String tooltip) throws Exception {
		return fx(() -> (Button) find(CompaninoUI.mainstage.getScene().getRoot(), Button.class, tooltip));
	}

	/** Waits for the alert with this text, then answers it with the button. */
	static void answer(String text, ButtonType buttonType) throws Exception {
		// Polls every open window up to 100 times, 100 ms apart (about 10 s), for a DialogPane
		// whose content text equals text.
		for (int i = 0; i < 100; i++) {
			DialogPane pane = fx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
					.map(w -> (DialogPane) w.getScene().getRoot()).filter(d -> text.equals(d.getContentText())).findFirst().orElse(null));
			if (pane != null) {
				fx(() -> {
					((Button) pane.lookupButton(buttonType)).fire();
					return null;
				});
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no alert: " + text);
	}

	static RecordedData lastRecorded() throws Exception {
		// The newest step is the last row of the recorder table; an empty table throws
		// IndexOutOfBoundsException.
		return fx(() -> (RecordedData) CompaninoUI.recordertable.getItems().get(CompaninoUI.recordertable.getItems().size() - 1));
	}

	static String saasCommand() throws Exception {
		return Program.get("Driver_getSAASCommand");
	}

	@Test
	void recordingFillsTheRecorderTableWithMappedKeywords() throws Exception {
		String sid = sid(), page = page("http://rec.test/" + sid, "Page");
		get("Driver_record", sid);
		assertEquals("true", get("Driver_isRecording", sid));
		// Each row holds the step to record, the keyword the recorder table should show and its
		// data. The checkbox with checked false becomes SelectCheckBox with data On.
		String[][] steps = {
				{ step("click", "'tag':'A','logicalname':'home','href':'http://rec.test/home','ObjectImage':'" + IMAGE + "'", page, ""), "ClickLink", "" },
				{ step("setValue", "'tag':'INPUT','type':'text','logicalname':'user','ObjectImage':'" + IMAGE + "'", page, "alice"), "TypeTextOnEditBox", "alice" },
				{ step("click", "'tag':'INPUT','type':'checkbox','checked':'false','logicalname':'remember','ObjectImage':'" + IMAGE + "'", page, ""), "SelectCheckBox", "On" },
				{ step("click", "'tag':'BUTTON','logicalname':'go','ObjectImage':'" + IMAGE + "'", frame("http://rec.test/f", "Page", page), ""), "Click", "" } };
		for (String[] step : steps) {
			get("StepWiseRecorder_record", sid, "step", step[0]);
			// Waits before polling so the step can reach both the polled steps and the table.
			Thread.sleep(600);
			List<String> actions = RecorderRulesTest.actions(get("Driver_getRecordedSteps", sid));
			// The polled steps keep the browser's action name, while the table row shows the
			// mapped keyword.
			assertEquals(new JSONObject(step[0]).getString("action"), actions.get(actions.size() - 1));
			RecordedData row = lastRecorded();
			assertEquals(step[1], row.getStep());
			assertEquals(step[2], row.getData());
		}
	}

	@Test
	void recordedStepsForTheDesktopComeConvertedWithWindowAndFrameEntries() throws Exception {
		String sid = sid(), title = "Title " + sid, page = page("http://rec.test/" + sid, title);
		get("Driver_record", sid);
		get("StepWiseRecorder_record", sid, "step", step("click", "'tag':'A','logicalname':'home','href':'http://rec.test/" + sid + "/home'", page, ""));
		get("StepWiseRecorder_record", sid, "step", step("click", "'tag':'BUTTON','logicalname':'go'", frame("http://rec.test/" + sid + "/f1", title, page), ""));
		List<String> actions = RecorderRulesTest.actions(get("Driver_getRecordedStepsForOpkey", sid));
		// The desktop form puts SyncBrowser and SelectWindow before the first step, and
		// SelectFrame before the step inside the frame.
		assertEquals(List.of("SyncBrowser", "SelectWindow", "ClickLink", "SelectFrame", "Click"), actions);
	}

	@Test
	void allStepsTheParentAndStopping() throws Exception {
		String sid = sid();
		get("Driver_startRecording", sid, "fromBrowser", "true");
		get("StepWiseRecorder_record", sid, "step", step("setValue", "'tag':'INPUT','logicalname':'q','ObjectImage':'" + IMAGE + "'", page("http://rec.test/", "Parent " + sid), "x"));
		Thread.sleep(600);
		get("Driver_getRecordedSteps", sid);
		// Driver_getParent answers XML in which the title's CDATA section is escaped as plain
		// text, hence the &lt; and &gt;.
		assertTrue(Program.get("Driver_getParent").contains("<Title>&lt;![CDATA[Parent " + sid + "]]&gt;</Title>"));
		assertTrue(get("Driver_getAllRecordedSteps", sid).contains("Parent " + sid));
		get("Driver_stopRecording", sid, "fromBrowser", "true");
		assertEquals("false", get("Driver_isRecording", sid));
	}

	@Test
	void mobileStepsAreHandedOutOneAtATime() throws Exception {
		String sid = sid();
		get("Driver_setMobileSteps", sid, "step", j("{'action':'Tap" + sid + "'}"));
		// Mobile steps are handed out once, so the second poll is empty.
		assertEquals(j("[{'action':'Tap" + sid + "'}]"), get("Driver_getNativeRecordedSteps", sid));
		assertEquals("", get("Driver_getNativeRecordedSteps", sid));
	}

	@Test
	void theCompanionShowsOnceBothTheRecordingAndTheSpyApisWereCalled() throws Exception {
		fx(() -> {
			// Hiding the window first lets the test see it shown again by the two calls.
			CompaninoUI.mainstage.hide();
			return null;
		});
		String sid = sid();
		get("Driver_launchBrowser", sid, "browser", "chrome", "startUrl", "about:blank");
		try {
			get("Driver_getRecordedSteps", sid);
			// With only the recording API called, the window must stay hidden for more than a
			// second.
			Thread.sleep(1500);
			assertFalse(fx(() -> CompaninoUI.mainstage.isShowing()));
			get("Driver_getLastIdentifiedElement", sid);
			// Polls for up to 3 s for the window to show after the spy API is called.
			for (int i = 0; i < 30 && !fx(() -> CompaninoUI.mainstage.isShowing()); i++) Thread.sleep(100);
			assertTrue(fx(() -> CompaninoUI.mainstage.isShowing()));
		} finally {
			get("Driver_kill", sid);
		}
	}

	/**
	 * The table's id t1[3] loses its index when handed to the desktop, as the
	 * getDomElementsForOpKey check shows.
	 */
	static final String TABLE = j("{'tagName':'TABLE','logicalname':'grid','id':'t1[3]','parent':") + page("http://rec.test/", "Dom") + "}";

	/** Lists the page's elements in the Dom table, as the browser and the web app do. */
	static void dom(String sid) throws Exception {
		// The elements go to Driver_setDom as one comma-joined list, with the HTML element first
		// and an empty parent.
		String input = j("{'tagName':'INPUT','type':'email','logicalname':'mail','parent':") + page("http://rec.test/", "Dom") + "}";
		get("Driver_setDom", sid, "element", j("{'tagName':'HTML','logicalname':'html','parent':{}},") + TABLE + "," + input);
		get("Driver_getDom", sid);
	}

	@Test
	void spyingFillsTheSpyTableAndAnswersTheParentHierarchy() throws Exception {
		String sid = sid();
		String element = j("{'tagName':'INPUT','type':'text','id':'user[2]','className':'field','sahiText':'Name','parent':{'tag':'FORM','title':'Spy','parent':")
				+ page("http://rec.test/", "Spy") + "}}";
		get("Driver_setLastIdentifiedElement", sid, "element", element);
		// The answer to the spy poll includes the parent hierarchy.
		String answer = get("Driver_getLastIdentifiedElement", sid);
		assertTrue(answer.contains("ArrayOfParentProperties"), answer);
		List<String> rows = fx(() -> {
			List<String> list = new ArrayList<String>();
			for (Object row : CompaninoUI.spytable.getItems()) list.add(((SpiedData) row).getProperty() + "=" + ((SpiedData) row).getValue());
			return list;
		});
		assertTrue(rows.containsAll(List.of("class=field", "innertext=Name", "id=user[2]")), rows.toString());
		get("Driver_setLastIdentifiedElement", sid, "element", element);
		answer = get("Driver_getSpyElementFromWebBroowser", sid);
		// The web-browser form of the spied element carries the id without its [2] index, while
		// the spy table above keeps user[2].
		assertTrue(answer.contains(j("'id':'user'")) && answer.contains(j("'innertext':'Name'")), answer);
		get("Driver_setParentElementForRelation", sid, "step", "form" + sid);
		assertEquals("form" + sid, get("Driver_getParentElementForRelation", sid));
	}

	@Test
	void theDomFillsTheDomTable() throws Exception {
		String sid = sid();
		dom(sid);
		// The rows come out in the reverse of the order they were sent: HTML, TABLE, INPUT.
		assertEquals(List.of("INPUT", "TABLE", "HTML"), fx(() -> {
			List<String> tags = new ArrayList<String>();
			for (Object row : CompaninoUI.domtable.getItems()) tags.add(((DomData) row).getProperty());
			return tags;
		}));
		Driver.tempdomsteps = null; // as at start, before any DOM
		// With no DOM stored, the answer is empty, here for a brand-new sid.
		assertEquals("", get("Driver_getDomElementsForOpKey", sid()));
		dom(sid);
		assertTrue(get("Driver_getDomElementsForOpKey", sid).contains(j("'id':'t1'")));
	}

	/** Right-clicks the TABLE row of the Dom table, then the web app polls the element it selected. */
	static void rightClickTheTable(String sid) throws Exception {
		get("Driver_getRecordedSteps", sid);
		// The two polls around the DOM are the web app's recording and spy calls, which the
		// companion test shows are needed before the window shows.
		dom(sid);
		get("Driver_getLastIdentifiedElement", sid);
		fx(() -> {
			CompaninoUI.mainstage.show();
			// the user's click focuses the window (a window manager's work; without one a closed dialog leaves it unfocused)
			CompaninoUI.mainstage.requestFocus();
			// Row 1 is the TABLE, because the rows come out as INPUT, TABLE, HTML.
			CompaninoUI.domtable.getSelectionModel().select(1);
			// A secondary-button click fired at the table, with the TABLE row selected, opens the
			// context menu for that element.
			CompaninoUI.domtable.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 10, 600, 400, MouseButton.SECONDARY, 1, false,
					false, false, false, false, false, true, false, false, false, null));
			return null;
		});
		Thread.sleep(200);
		fx(() -> {
			// Opens the Get submenu, as a user looking through the menu would.
			ContextMenuUI.getmenu.show();
			return null;
		});
		Thread.sleep(200);
		// the web app polls while the user looks through the menu, which must not be touched off the FX thread
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		// Any exception raised on another thread lands in uncaught, so the check below can fail on
		// it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		get("Driver_getLastIdentifiedElement", sid);
		// This empty fx call waits until the FX work queued before it has run, so its failures are
		// collected before the handler is removed.
		fx(() -> null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(List.of(), uncaught);
	}

	static MenuItem item(Menu menu, String keyword) throws Exception {
		return fx(() -> menu.getItems().stream().filter(i -> i.getText().equals(keyword)).findFirst().orElse(null));
	}

	@Test
	void aRightClickOnADomRowOffersTheKeywordsOfItsElement() throws Exception {
		String sid = sid();
		rightClickTheTable(sid);
		assertTrue(fx(() -> ContextMenuUI.contextMenu.isShowing()));
		// A TABLE offers table keywords such as ClickTableCell and no link keywords.
		assertNotNull(item(ContextMenuUI.actionmenu, "ClickTableCell"));
		assertEquals(null, item(ContextMenuUI.actionmenu, "ClickLink"));
		assertTrue(fx(() -> ContextMenuUI.salesforcemenu.getItems().isEmpty()));
		fx(() -> {
			ContextMenuUI.contextMenu.hide();
			return null;
		});
		// The mode is set back to Normal Recording in finally, so later tests get no
		// salesforcemenu.
		try {
			get("Driver_setRecorderMode", sid, "mode", "Salesforce Recording");
			rightClickTheTable(sid);
			assertTrue(fx(() -> ContextMenuUI.contextMenu.isShowing() && ContextMenuUI.contextMenu.getItems().contains(ContextMenuUI.salesforcemenu)));
			assertNotNull(item(ContextMenuUI.salesforcemenu, "SF_GoToHome"));
		} finally {
			get("Driver_setRecorderMode", sid, "mode", "Normal Recording");
		}
	}

	@Test
	void aKeywordWithoutInputIsRecordedAtOnce() throws Exception {
		String sid = sid();
		rightClickTheTable(sid);
		MenuItem keyword = item(ContextMenuUI.getmenu, "GetFullTableText");
		fx(() -> {
			keyword.fire();
			return null;
		});
		// A keyword that needs no input is recorded straight from the menu, with no dialog, both
		// in the polled steps and in the table.
		assertTrue(get("Driver_getRecordedSteps", sid).contains("GetFullTableText"));
		assertEquals("GetFullTableText", lastRecorded().getStep());
	}

	@Test
	void aKeywordWithInputIsRecordedByTheInputDialogsAdd() throws Exception {
		String sid = sid();
		rightClickTheTable(sid);
		MenuItem keyword = item(ContextMenuUI.verifymenu, "VerifyTableColumnHeader");
		fx(() -> {
			keyword.fire();
			// The first radio button picks a data field. The first text field then takes text with
			// quotes and braces, and Add records the step.
			GridPane fields = (GridPane) InputDialog.datainputpane.getContent();
			((RadioButton) find(fields, RadioButton.class, null)).fire();
			((TextField) find(fields, TextField.class, null)).setText("\"Net\" {total}");
			((Button) find(InputDialog.inputdialogstage.getScene().getRoot(), Button.class, "Add")).fire();
			return null;
		});
		assertFalse(fx(() -> InputDialog.inputdialogstage.isShowing()));
		// the answer is the step's JSON in a string literal's escaping
		JSONObject step = new JSONObject(new JSONArray("[\"" + get("Driver_getRecordedSteps", sid) + "\"]").getString(0));
		assertEquals("VerifyTableColumnHeader", step.getString("action"));
		// The quotes and braces arrive unchanged as the data of the second argument.
		assertEquals("\"Net\" {total}", step.getJSONArray("arguments").getJSONObject(1).getString("data"));
	}

	@Test
	void anAttributeChosenBeforeADataInputFieldAsksForTheField() throws Exception {
		String sid = sid();
		rightClickTheTable(sid);
		MenuItem earlier = item(ContextMenuUI.getmenu, "GetTableColumnCount");
		fx(() -> {
			// a field chosen in an earlier dialog is not this dialog's field
			earlier.fire();
			((RadioButton) find((GridPane) InputDialog.datainputpane.getContent(), RadioButton.class, null)).fire();
			InputDialog.inputdialogstage.close();
			return null;
		});
		rightClickTheTable(sid);
		MenuItem keyword = item(ContextMenuUI.verifymenu, "VerifyTableRowCount");
		RadioButton attribute = fx(() -> {
			keyword.fire();
			return (RadioButton) find((GridPane) InputDialog.attributepropertiespane.getContent(), RadioButton.class, null);
		});
		// The fire is queued with runLater rather than fx, because the alert it opens waits for an
		// answer and fx would wait with it.
		Platform.runLater(attribute::fire);
		answer("Please Select A Field in Data Input Arguments", ButtonType.OK);
		fx(() -> {
			InputDialog.inputdialogstage.close();
			return null;
		});
	}

	@Test
	void addObjectAsksTheWebAppAndShowsItsResult() throws Exception {
		String sid = sid();
		get("Driver_setLastIdentifiedElement", sid, "element", TABLE);
		get("Driver_getLastIdentifiedElement", sid);
		// The element set and polled just before gives Add Object something to add.
		fx(() -> {
			CompaninoUI.addobjectbutton.fire();
			return null;
		});
		assertEquals("addobjecttoor", saasCommand());
		// The web app's reply to addobjecttoor: with Success true the companion shows the success
		// alert answered below.
		Program.post("Driver_sendMessageToSmartRecorder", j("{'Message':'null','Success':true}"));
		answer("Object Added SuccessFully", ButtonType.OK);
	}

	@Test
	void setPivotAsksTheWebApp() throws Exception {
		get("Driver_getRecordedSteps", sid());
		fx(() -> {
			CompaninoUI.setpivotbutton.fire();
			return null;
		});
		assertEquals("setpivot", saasCommand());
	}

	static void assertSnapshotOnce() throws Exception {
		// The snapshot is an image 150 pixels wide. A second read answers empty, so each snapshot
		// is handed out only once.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(Program.get("Driver_getObjectSnapshot"))));
		assertEquals(150, image.getWidth());
		assertEquals("", Program.get("Driver_getObjectSnapshot"));
	}

	@Test
	void theSnapshotButtonAndStartSnapshotMakeAnImageHandedOutOnce() throws Exception {
		get("Driver_getRecordedSteps", sid());
		fx(() -> {
			CompaninoUI.snapshotbutton.fire();
			return null;
		});
		assertSnapshotOnce();
		// Driver_startSnaphot makes a snapshot without the button, and it is also handed out once.
		Program.get("Driver_startSnaphot");
		assertSnapshotOnce();
	}

	@Test
	void maximizeAndMinimizeResizeTheWindow() throws Exception {
		Button maximize = button("Click to Maximize"), minimize = button("Click to Minimize");
		// Maximize switches the window to 399 by 449, and a second press brings back 300 by 350.
		assertEquals(List.of(399.0, 449.0), fx(() -> {
			maximize.fire();
			return List.of(CompaninoUI.mainstage.getWidth(), CompaninoUI.mainstage.getHeight());
		}));
		assertEquals(List.of(300.0, 350.0), fx(() -> {
			maximize.fire();
			return List.of(CompaninoUI.mainstage.getWidth(), CompaninoUI.mainstage.getHeight());
		}));
		// (JavaFX 21 on GTK drops a resize of the height alone, so the minimized window may keep its size there)
		assertTrue(fx(() -> {
			minimize.fire();
			return CompaninoUI.tabpane.getScene() == null && CompaninoUI.minimizerecordingtable.getScene() != null;
		}));
		assertTrue(fx(() -> {
			minimize.fire();
			return CompaninoUI.mainstage.getHeight() == 350 && CompaninoUI.tabpane.getScene() != null;
		}));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stopAndSaveAsksThenStopsTheRecording() throws Exception {
		Button stop = button("Stop & Save Recording");
		// The fire is queued without waiting, because the confirmation it opens blocks until
		// answered. YES is the answer that lets the stop go ahead.
		Platform.runLater(stop::fire);
		answer("Do you want to Stop & Save the recorded steps?", ButtonType.YES);
		// Gives the stop time to post its stoprecording command before it is polled.
		Thread.sleep(1000);
		assertEquals("stoprecording", saasCommand());
		// puts the window back for the tests that follow
		Driver.killrecorder = false;
		// Puts tabpane back as the centre of the BorderPane that is the third child of the stop
		// button's grandparent, re-enables the four buttons and restores the height of 350.
		fx(() -> {
			((BorderPane) stop.getParent().getParent().getChildrenUnmodifiable().get(2)).setCenter(CompaninoUI.tabpane);
			for (Button button : List.of(stop, CompaninoUI.addobjectbutton, CompaninoUI.snapshotbutton, CompaninoUI.setpivotbutton)) button.setDisable(false);
			CompaninoUI.mainstage.setHeight(350);
			return null;
		});
	}
}
