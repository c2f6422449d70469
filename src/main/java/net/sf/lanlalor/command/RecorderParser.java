/*
 * Turns recorded browser steps, given as JSON, into a JSON array of keyword steps, and updates the
 * recorder view for each step as it goes. doParsing is the entry point. It parses one step or an
 * array of steps, reorders or trims some two- and three-step batches, shows each step's captured
 * image and a table row through CompaninoUI and StepWiseRecorder, maps raw actions to keyword
 * names with mapkeyForRecorder, and cleans the element's locator properties with removeindex and
 * parseindex. It also builds an XML parent hierarchy and places SyncBrowser, SelectWindow and
 * SelectFrame entries before the step. Static fields carry the current page, window title, title
 * index, window id and frame source from one call to the next, so each call's output depends on
 * the steps parsed before it.
 */
package net.sf.lanlalor.command;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.RecordedData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class RecorderParser {
	/**
	 * Last popupName seen in a step. It starts empty and is overwritten by each step that has the
	 * key.
	 */
	private static String popupname = "";
	/**
	 * Title of the window the latest step ran in. A step without a title keeps the previous value.
	 */
	private static String switchtopopup = "";
	/**
	 * Title last selected by a Case 1 switch. When it differs from switchtopopup, a window change
	 * is detected.
	 */
	private static String selectwindowvariable = "";
	/**
	 * windowid recorded at the last Case 1 or Case 2 switch. It stays empty until a step carries a
	 * windowid, and while it is empty Case 2 cannot fire.
	 */
	private static String popupnamehref = "";
	/**
	 * URL, or href with its index removed, that the steps are currently synced to. A SyncBrowser
	 * entry is emitted when it changes.
	 */
	private static String syncbrowser = "";
	/**
	 * src of the frame last selected. It is reset to empty whenever a step's parent is not an
	 * iframe, so the next framed step selects its frame again.
	 */
	private static String selectframevar = "";
	/**
	 * Title index last selected. Case 3 compares it with the step's titleindex.
	 */
	private static int titleindex = 0;
	private static boolean isinsideframe = false;
	/**
	 * Last "url" found while walking an element's ancestors. It is overwritten only when a url is
	 * found, so a value can carry over from earlier steps.
	 */
	private static String parenturl = null;
	public static boolean continueselectwindow=true;
	
	public static int countofstep=0;
	
	/**
	 * Maps a raw action plus a tag or input type and a value to a keyword name, for example
	 * ("_click", "A", "") to "ClickLink". Any combination not matched returns the action
	 * unchanged.
	 */
	public static String mapkeyForRecorder(String action, String tag, String value) {
		if (action.equals("click") || action.equals("Click") || action.equals("_click")) {

			if (tag.equals("A")) {
				return "ClickLink";
			} else if (tag.equals("button") || tag.equals("BUTTON")) {
				return "Click";
			} else if (tag.equals("checkbox")) {

				// value is the state before the click, so a click on a checked box ("true") clears
				// it. Any other value leaves this branch with no return, and the raw action is
				// returned at the end, so ("click", "checkbox", "") gives "click".
				if (value.equals("true")) {
					return "DeSelectCheckBox";
				} else if (value.equals("false")) {
					return "SelectCheckBox";
				}
			} else if (tag.equals("radio")) {
				return "SelectRadioButton";
			}

			
			else {
				return "Click";
			}
		}

		if (action.equals("setValue") || action.equals("SetValue") || action.equals("_setValue")) {

			// Plain input types, and any tag other than textarea, map to TypeTextOnEditBox.
			if (tag.equals("text") || tag.equals("email") || tag.equals("password") || tag.equals("search")) {
				return "TypeTextOnEditBox";
			} else if (tag.equals("textarea")) {
				return "TypeTextInTextArea";
			} else {
				return "TypeTextOnEditBox";
			}

		}

		// Every dropdown selection maps to the same keyword, whatever the tag.
		if (action.equals("setSelected") || action.equals("SetSelected") || action.equals("_setSelected")) {
			return "SelectDropDownItem";
		}

		return action;

	}

	/**
	 * Returns true only when Integer.parseInt accepts s. Null and out-of-range text such as
	 * "2147483648" give false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}

	/**
	 * Returns the digits of the last bracketed number in input, for example "row[2]col[5]" gives
	 * "5". Returns null when there is none. group(0) includes the brackets, so they are stripped
	 * afterwards.
	 */
	public static String parseindex(String input) {
		String out = null;
		Pattern pat = Pattern.compile("\\[([0-9]+)\\]");
		Matcher mat = pat.matcher(input);
		while (mat.find()) {
			out = mat.group(0);

			out = out.replace("[", "");
			out = out.replace("]", "");

		}

		return out;
	}

	/**
	 * Every pass replaces in the original input, so only the last match's text is removed, along
	 * with all its repeats. "item[3]" gives "item", "a[1]b[2]" gives "a[1]b", and "a[2]b[2]" gives
	 * "ab". Input with no bracketed number is returned unchanged.
	 */
	public static String removeindex(String input) {
		String out = null;
		String outdata = null;
		Pattern pat = Pattern.compile("\\[([0-9]+)\\]");
		Matcher mat = pat.matcher(input);
		while (mat.find()) {
			out = mat.group(0);

			outdata = input.replace(out, "");
			// Also removes any empty "[]" left in the text.
			outdata = outdata.replace("[]", "");
		}
		if (outdata == null) {
			return input;
		} else {
			return outdata;
		}
	}

	/**
	 * Uppercases the first character, so "url" becomes "Url". An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String capitalize(String line) {
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	/**
	 * Walks the parent chain of the given JSON, nearest ancestor first, and turns each ancestor
	 * into a ParentProperties element inside an ArrayOfParentProperties document. It also sets
	 * parenturl as a side effect.
	 */
	public static String getParentHierarchy(String ordata) throws JSONException {

		ArrayList<String> tempjson = new ArrayList<>();
		ArrayList<String> sortedjson = new ArrayList<>();
		ArrayList<String> jsontoxml = new ArrayList<>();

		JSONObject temp = new JSONObject(ordata);
		JSONObject temp2 = null;
		// The loop stops at the first object without "parent". An element with no parent yields a
		// document with no ParentProperties.
		while (true) {

			if (temp.has("parent")) {

				temp2 = temp.getJSONObject("parent");

			} else {
				break;
			}
			tempjson.add(temp2.toString());
			temp = temp2;
		}
		// Removes each ancestor's nested parent, so every entry holds only that level's own
		// properties.
		for (String json : tempjson) {
			JSONObject t1 = new JSONObject(json);
			if (t1.has("parent")) {
				t1.remove("parent");

				sortedjson.add(t1.toString());
			} else {
				sortedjson.add(json);
			}
		}

		for (String finaljson : sortedjson) {

			JSONObject convert = new JSONObject(finaljson);

			// Later, outer ancestors overwrite earlier ones, so parenturl ends as the url of the
			// outermost ancestor that has one.
			if (convert.has("url")) {
				parenturl = convert.getString("url");
			}

			// Frame ancestors also expose their src under url.
			if (convert.has("src")) {

				convert.put("url", convert.getString("src"));

			}

			if (convert.has("index")) {

				// The index is set to 0 here, whereas doParsing keeps the recorded index.
				convert.put("index", 0);
			}

			// Each key is capitalized and its value wrapped in CDATA, unless the value already
			// contains "CDATA", so a value is not wrapped twice.
			for (int it = 0; it < convert.names().length(); it++) {
				String key = convert.names().getString(it);
				String value = convert.getString(key);
				convert.remove(key);
				key = capitalize(key);

				if (value.contains("CDATA")) {
					convert.put(key, value);
				} else {
					convert.put(key, "<![CDATA[" + value + "]]>");
				}
			}

			String json2xml = XML.toString(convert);
			json2xml = "<ParentProperties>" + json2xml + "</ParentProperties>";
			jsontoxml.add(json2xml);
		}

		// When there are two or more ancestors, the first and nearest one is dropped. A single
		// ancestor is kept.
		if (jsontoxml.size() > 1) {
			jsontoxml.remove(0);
		}
		StringBuilder parenthierarchy = new StringBuilder();
		parenthierarchy.append("<?xml version=\"1.0\"?>");
		parenthierarchy.append(
				"<ArrayOfParentProperties xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		for (String convertedxml : jsontoxml) {
			parenthierarchy.append(convertedxml);
		}

		parenthierarchy.append("</ArrayOfParentProperties>");

		return parenthierarchy.toString();
	}

	/**
	 * Builds a SelectWindow step. Its first argument is a placeholder object ("Not Required",
	 * empty parent), and its data argument is the text ['title','index'], for example
	 * "['Home','1']". Returns null if JSON building fails.
	 */
	public JSONObject createSelectwindowKeyword(String title, String titleindex) {
		JSONObject main = new JSONObject();
		try {
			main.put("action", "SelectWindow");
			main.put("popupName", "");
			JSONObject fakeobject = new JSONObject();
			fakeobject.put("logicalname", "Not Required");
			JSONObject fakeparentobject = new JSONObject();
			fakeobject.put("parent", fakeparentobject);
			JSONObject dataobject = new JSONObject();
			// A single quote would end the quoted title, so it is written as a character
			// reference: "Home's" becomes "Home&#x0027;s".
			title = title.replace("'", "&#x0027;");
			// An empty title is sent as one space, giving "[' ','0']" for index "0".
			if (title.isEmpty()) {
				title = " ";
			}
			dataobject.put("data", "['" + title + "','" + titleindex + "']");
			dataobject.put("type", "string");
			JSONArray retarray = new JSONArray();
			retarray.put(fakeobject);
			retarray.put(dataobject);
			main.put("arguments", retarray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return main;
	}

	/**
	 * Applies the window-switch cases to a parent object and returns a SelectWindow step from
	 * createSelectwindowKeyword, or null when no switch is needed. The object must have title and
	 * titleindex: whichever case runs reads them with getString or getInt, which throw
	 * JSONException when the key is missing.
	 */
	public JSONObject getSelectWindow(JSONObject parobject) throws JSONException {

		if (!parobject.has("title")) {
			System.out.println("Title not found " + parobject.toString());
		} else {
			switchtopopup = parobject.getString("title");

		}
		// Case1: Alert is encountered or popup encountered the first time.
		if (popupname != null && !selectwindowvariable.equals(switchtopopup)) {
			System.out.println("Selectwindowvariable " + selectwindowvariable);
			System.out.println("SwitchToPopup " + switchtopopup);
			System.out.println("Case 1:SelectWindow");
			switchtopopup = parobject.getString("title");
			titleindex = parobject.getInt("titleindex");
			selectwindowvariable = switchtopopup;
			return createSelectwindowKeyword(switchtopopup, parobject.getString("titleindex"));
		}

		// Case2: Back to parent page | Switching Between parentpage and popup or
		// pages present in parent page.
		if (!selectwindowvariable.equals("") && !selectwindowvariable.equals(switchtopopup)) {

		}
		// Case3: Switching Between parentpage and frames present in parent page.
		if (parobject.getString("title").equals(switchtopopup) && titleindex != parobject.getInt("titleindex")) {
			System.out.println("Case 3:Select Window");
			switchtopopup = parobject.getString("title");
			titleindex = parobject.getInt("titleindex");
			return createSelectwindowKeyword(switchtopopup, parobject.getString("titleindex"));
		}
		return null;
	}

	/**
	 * Takes one step object or an array of steps and returns a JSON array text. Any SyncBrowser,
	 * SelectWindow and SelectFrame entries a step needs come before the step itself. An empty
	 * input throws StringIndexOutOfBoundsException at charAt(0).
	 */
	public String doParsing(String result) throws JSONException {
		ArrayList<String> arl = new ArrayList<String>();
		// Wrapping in brackets makes a single object a one-element array. Input that already
		// starts with '[' parses here as an array holding one array, and is then replaced by a
		// direct parse.
		JSONArray steps = new JSONArray("[" + result + "]");
		if (result.charAt(0) == '[') {
			steps = new JSONArray(result);
		}

		// If the second step of a pair types text, the pair is swapped so the typing step comes
		// first.
		if (steps.length() == 2) {

			JSONObject step1 = steps.getJSONObject(0);
			JSONObject step2 = steps.getJSONObject(1);

			if (step2.getString("action").contains("setValue") || step2.getString("action").equals("TypeSecureText")) {
				steps.put(0, step2);
				steps.put(1, step1);
			}
		}

		// When the first and third of three steps both type text, the third step is dropped and
		// only the first two are kept.
		if (steps.length() == 3) {

			System.out.println("Stream Length is 3");

			JSONObject step1 = steps.getJSONObject(0);
			JSONObject step2 = steps.getJSONObject(1);
			JSONObject step3 = steps.getJSONObject(2);

			if (step1.getString("action").contains("setValue") && step3.getString("action").contains("setValue")) {

				System.out.println("Removing Object");
				steps = new JSONArray();
				steps.put(0, step1);
				steps.put(1, step2);
			}

			else if (step1.getString("action").contains("TypeSecureText")
					&& step3.getString("action").contains("TypeSecureText")) {

				System.out.println("Removing Object");
				steps = new JSONArray();
				steps.put(0, step1);
				steps.put(1, step2);

			}

		}

		// Switches the UI to its first tab. Any exception is ignored, so parsing continues without
		// it.
		try {
			CompaninoUI.tabpane.getSelectionModel().select(0);
		} catch (Exception e) {

		}

		for (int i = 0; i < steps.length(); i++) {

			
			JSONObject object = steps.getJSONObject(i);
			
			if (object.has("popupName")) {
				popupname = object.getString("popupName");

			}

			// Each step needs arguments with the element object at index 0 and the data object at
			// index 1. The data object is read again outside the display block, where a missing
			// one throws and ends the whole call.
			JSONArray jsarray = object.getJSONArray("arguments");
			JSONObject orobject = jsarray.getJSONObject(0);
			
			try {
				// Only steps carrying ObjectImage update the recorder view. Every exception in
				// this block is swallowed, so a display failure never stops the step from being
				// converted.
				if(orobject.has("ObjectImage")){
					Driver.currentstepbase64=orobject.getString("ObjectImage");
					StepWiseRecorder.allrecordedstepsimagebase64.add(orobject.getString("ObjectImage"));
					String action = object.getString("action");
					String tag = orobject.getString("tag");
					
					String type="";
					if(orobject.has("type")){
						 type =orobject.getString("type");
					}
					JSONObject dataobject = jsarray.getJSONObject(1);
					System.out.println("Datas are "+dataobject.toString());
					String value = dataobject.getString("data");
					// The "&squareopen" and "&squareclose" placeholders become brackets again.
					// data and type are then replaced by a "datas" array holding one string entry.
					// This object is the same one fetched as dataobject below, so the new shape
					// reaches the output. Steps without ObjectImage keep their original data
					// fields.
					value = value.replaceAll("&squareopen", "[").replaceAll("&squareclose", "]");
					dataobject.remove("data");
					dataobject.remove("type");
					JSONObject tempo = new JSONObject();
					tempo.put("data", value);
					tempo.put("type", "string");
					JSONArray datas = new JSONArray();
					datas.put(tempo);
					dataobject.put("datas", datas);
					
					
					// Checkboxes and radios are mapped by type and checked state in the else
					// branch, not by tag.
					if(!type.equals("checkbox")&&!type.equals("radio")){
					
					String mapedaction=mapkeyForRecorder(action, tag, value);
					
					try{
						Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
						CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img);
					}catch(Exception e){
						
					}
					
						RecordedData recordeddata=null;
						// mapkeyForRecorder never produces TypeSecureText itself, so this holds
						// only when the raw action already is that name. The row then shows one
						// asterisk per character, for example "abc" becomes "***".
						if(mapedaction.equals("TypeSecureText")){
							String astk="";
							for(int ask=0;ask<value.length();ask++){
								astk=astk+"*";
							}
							 recordeddata=new RecordedData(mapedaction, orobject.getString("logicalname"),astk);
						}else{
							// Click keywords show no data in the table.
							if(mapedaction.toLowerCase().startsWith("click")){
								value="";
							}
							
							 recordeddata=new RecordedData(mapedaction, orobject.getString("logicalname"),value);
						}
					
					
					
					StepWiseRecorder.recorderstepdata.add(recordeddata);
					// The minimized table shows only the newest row, while the full table is bound
					// to the shared step list. Scrolling is queued with Platform.runLater to run
					// on the JavaFX thread.
					ObservableList<RecordedData> tempdata=FXCollections.observableArrayList();
					tempdata.add(recordeddata);
					CompaninoUI.minimizerecordingtable.setItems(tempdata);
					CompaninoUI.recordertable.setItems(StepWiseRecorder.recorderstepdata); 
					 Platform.runLater(new Runnable() {
				            @Override
				            public void run() {
				            	CompaninoUI.recordertable.scrollTo(CompaninoUI.recordertable.getItems().size());
				            }
				        });
					}else{
						// "false" maps to SelectCheckBox and the row shows "On". "true" maps to
						// DeSelectCheckBox and keeps the recorded value. A radio maps to
						// SelectRadioButton either way.
						if(orobject.has("checked")){
							String checked=orobject.getString("checked");
							
							String mapedaction=mapkeyForRecorder(action, type, checked);
							 Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
							CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img);
							if(mapedaction.equals("SelectCheckBox")){
								value="On";
							}
							RecordedData recordeddata=new RecordedData(mapedaction, orobject.getString("logicalname"),value);
							StepWiseRecorder.recorderstepdata.add(recordeddata);
							ObservableList<RecordedData> tempdata=FXCollections.observableArrayList();
							tempdata.add(recordeddata);
							CompaninoUI.minimizerecordingtable.setItems(tempdata);
							CompaninoUI.recordertable.setItems(StepWiseRecorder.recorderstepdata);  
							Platform.runLater(new Runnable() {
					            @Override
					            public void run() {
					            	CompaninoUI.recordertable.scrollTo(CompaninoUI.recordertable.getItems().size());
					            }
					        });
							
						}else{
							
							// Without a checked state, a checkbox falls back to the raw action,
							// for example "click", while a radio still maps to SelectRadioButton.
							String mapedaction=mapkeyForRecorder(action, type, "");
							Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
							CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img);
							RecordedData recordeddata=new RecordedData(mapedaction, orobject.getString("logicalname"),value);
							StepWiseRecorder.recorderstepdata.add(recordeddata);
							ObservableList<RecordedData> tempdata=FXCollections.observableArrayList();
							tempdata.add(recordeddata);
							CompaninoUI.minimizerecordingtable.setItems(tempdata);
							CompaninoUI.recordertable.setItems(StepWiseRecorder.recorderstepdata);  
							Platform.runLater(new Runnable() {
					            @Override
					            public void run() {
					            	CompaninoUI.recordertable.scrollTo(CompaninoUI.recordertable.getItems().size());
					            }
					        });
							
						}
						
						
					}
					
				}
				
			}catch(Exception e){
				
			}
			
			// The element's immediate parent is required: getJSONObject throws when "parent" is
			// missing.
			JSONObject dataobject = jsarray.getJSONObject(1);
			JSONObject parobject = jsarray.getJSONObject(0).getJSONObject("parent");
			
			// The output action is mapped again. An element with a type is remapped only when it
			// is a checkbox or radio, so a typed text input keeps, for example, "setValue". An
			// element with no type is mapped by tag, so a click on tag "A" becomes ClickLink.
			if (object.has("action")) {
				
				if (jsarray.getJSONObject(0).has("type")) {
					
					String type = jsarray.getJSONObject(0).getString("type");
					if (type.equals("checkbox") || type.equals("radio")) {
						if (jsarray.getJSONObject(0).has("checked")) {
							String checked = jsarray.getJSONObject(0).getString("checked");

							object.put("action", mapkeyForRecorder(object.getString("action"), type, checked));

						} else {
							object.put("action", mapkeyForRecorder(object.getString("action"), type, ""));
						}

					}

				} else if (jsarray.getJSONObject(0).has("tag")) {
					object.put("action", mapkeyForRecorder(object.getString("action"),
							jsarray.getJSONObject(0).getString("tag"), ""));
				}
				
				
			}
			


			String partag = null;
		
			String parurl = null;
			
			String orhref = null;
			String parsrc = null;
			String orid = null;
			String orinnertext = null;
			String orclass = null;
			String orname = null;
			String xpathidrelative = null;
			String orpageindex = null;
			String orindex = null;
			String type = null;
			// Repeats the ancestor walk and XML build of getParentHierarchy, but keeps ancestor
			// index values as recorded. It also refreshes parenturl for the iframe branch below.
			ArrayList<String> tempjson = new ArrayList<>();
			ArrayList<String> sortedjson = new ArrayList<>();
			ArrayList<String> jsontoxml = new ArrayList<>();

			JSONObject temp = orobject;
			JSONObject temp2 = null;
			while (true) {

				if (temp.has("parent")) {

					temp2 = temp.getJSONObject("parent");

				} else {
					break;
				}
				tempjson.add(temp2.toString());
				temp = temp2;
			}
			for (String json : tempjson) {
				JSONObject t1 = new JSONObject(json);
				if (t1.has("parent")) {
					t1.remove("parent");

					sortedjson.add(t1.toString());
				} else {
					sortedjson.add(json);
				}
			}

			for (String finaljson : sortedjson) {

				JSONObject convert = new JSONObject(finaljson);

				if (convert.has("url")) {
					parenturl = convert.getString("url");
				}

				if (convert.has("src")) {

					convert.put("url", convert.getString("src"));

				}

				if (convert.has("index")) {

					convert.put("index", convert.getString("index"));
				}

				for (int it = 0; it < convert.names().length(); it++) {
					String key = convert.names().getString(it);
					String value = convert.getString(key);
					convert.remove(key);
					key = capitalize(key);

					if (value.contains("CDATA")) {
						convert.put(key, value);
					} else {
						convert.put(key, "<![CDATA[" + value + "]]>");
					}
				}

				String json2xml = XML.toString(convert);
				json2xml = "<ParentProperties>" + json2xml + "</ParentProperties>";
				jsontoxml.add(json2xml);
			}

			if (jsontoxml.size() > 1) {
				jsontoxml.remove(0);
			}
			StringBuilder parenthierarchy = new StringBuilder();
			parenthierarchy.append("<?xml version=\"1.0\"?>");
			parenthierarchy.append(
					"<ArrayOfParentProperties xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			for (String convertedxml : jsontoxml) {
				parenthierarchy.append(convertedxml);
			}

			parenthierarchy.append("</ArrayOfParentProperties>");

			// The recorded value and dom:index are dropped from the element. An empty type is
			// removed entirely.
			if (orobject.has("value")) {

				orobject.remove("value");

			}
			if (orobject.has("dom:index")) {

				orobject.remove("dom:index");
			}
			if (orobject.has("type")) {

				String typevalue = orobject.getString("type");
				if (typevalue.isEmpty()) {
					orobject.remove("type");
				} else {
					type = typevalue;
				}

			}

			// The raw locator values are kept before rewriting, because they still hold the
			// bracketed index that parseindex needs.
			if (orobject.has("id")) {

				orid = orobject.getString("id");
			}

			if (orobject.has("name")) {
				orname = orobject.getString("name");
			}

			if (orobject.has("className")) {
				orclass = orobject.getString("className");
			}

			if (orobject.has("sahiText")) {
				orinnertext = orobject.getString("sahiText");

			}
			if (orobject.has("href")) {
				orhref = orobject.getString("href");

			}

			if (orobject.has("xpath:idRelative")) {
				xpathidrelative = orobject.getString("xpath:idRelative");

			}

			if (orobject.has("index")) {

				orpageindex = orobject.getString("index");

			}
			// Stored locators lose their last bracketed index, for example id "row[4]" is stored
			// as "row". className becomes class, sahiText becomes innertext, index becomes
			// pageindex, and xpath:idRelative becomes xpath:relative.
			if (orid != null) {

				orobject.put("id", removeindex(orid));

			}
			if (orname != null) {

				orobject.put("name", removeindex(orname));

			}
			if (orclass != null) {
				orobject.remove("className");
				orobject.put("class", removeindex(orclass));

			}
			if (orinnertext != null) {
				orobject.remove("sahiText");

				orobject.put("innertext", removeindex(orinnertext));
				
			}

			if (orhref != null) {

				orobject.put("href", removeindex(orhref));
			}

			if (orpageindex != null) {

				orobject.remove("index");
				orobject.put("pageindex", removeindex(orpageindex));
			}
			if (xpathidrelative != null) {

				orobject.remove("xpath:idRelative");
				orobject.putOpt("xpath:relative", xpathidrelative);
			}

			// The element index comes from the first of id, name, class, innertext and href that
			// has a bracketed number. For example, id "row" with name "user[3]" gives index "3".
			// If none has one, the index is 0.
			if (orindex == null && orid != null) {
				orindex = parseindex(orid);
			}

			if (orindex == null && orname != null) {
				orindex = parseindex(orname);
			}

			if (orindex == null && orclass != null) {
				orindex = parseindex(orclass);
			}

			if (orindex == null && orinnertext != null) {
				orindex = parseindex(orinnertext);
			}

			if (orindex == null && orhref != null) {
				orindex = parseindex(orhref);
			}

			if (orindex != null) {

				orobject.put("index", orindex);
				orindex = null;
			} else {
				orobject.putOpt("index", 0);
			}

			if (parobject.has("tag")) {
				partag = parobject.getString("tag");
			}
			if (parobject.has("url")) {
				parurl = parobject.getString("url");
			}
			// The parent's src is copied into url, as in getParentHierarchy.
			if (parobject.has("src")) {
				parsrc = parobject.getString("src");
				parobject.put("url", parsrc);
			}
			if (parobject.has("parent")) {

				parobject.remove("parent");

			}

			// Sync tracking applies only outside iframes. The first such step seeds syncbrowser.
			// After that, a change in the parent url, or in the href with its index removed, emits
			// SyncBrowser before the step and stores the new value. For example, moving from page
			// P1 to P2 with no href gives SyncBrowser, and syncbrowser becomes P2.
			if (!partag.equals("iframe")) {

				if (syncbrowser.equals("")) {

					if (orhref != null) {

						syncbrowser = orhref;
					} else {
						syncbrowser = parurl;
					}

				}

				if (!syncbrowser.equals(parurl)
						|| (orhref != null && !syncbrowser.equals(removeindex(orhref)))) {

					JSONObject sel = new JSONObject();
					sel.put("action", "SyncBrowser");
					arl.add(sel.toString());
					if (orhref != null) {

						syncbrowser = removeindex(orhref);

					} else {
						syncbrowser = parurl;
					}

				}

			}
			
			// Mirrors getSelectWindow, but adds SelectWindow entries with windowname and
			// titleindex to the output instead of returning them.
			if (!parobject.has("title")) {
					System.out.println("Title not found " + parobject.toString());
				} else {
					switchtopopup = parobject.getString("title");

				}

				// Case1: Alert is encountered or popup encountered the first time.
				if (popupname != null && !selectwindowvariable.equals(switchtopopup)) {
					System.out.println("Selectwindowvariable " + selectwindowvariable);
					System.out.println("SwitchToPopup " + switchtopopup);
					JSONObject sel = new JSONObject();
					sel.put("action", "SelectWindow");
					sel.put("windowname", switchtopopup);
					sel.put("titleindex", parobject.getString("titleindex"));
					arl.add(sel.toString());
					System.out.println("Case 1:SelectWindow");
					switchtopopup = parobject.getString("title");
					titleindex = parobject.getInt("titleindex");
					selectwindowvariable = switchtopopup;
					if(jsarray.getJSONObject(0).has("windowid")){
						popupnamehref = jsarray.getJSONObject(0).getString("windowid");
					}

				}

				// Case2: Back to parent page | Switching Between parentpage and popup or
				// pages present in parent page.
				if (!selectwindowvariable.equals("") && selectwindowvariable.equals(switchtopopup)) {

					if (!popupnamehref.equals("") && jsarray.getJSONObject(0).has("windowid") && !popupnamehref.equals(jsarray.getJSONObject(0).getString("windowid"))) {
						JSONObject sel = new JSONObject();
						sel.put("action", "SelectWindow");
						sel.put("windowname", switchtopopup);
						sel.put("titleindex", parobject.getString("titleindex"));
						arl.add(sel.toString());
						System.out.println("Case 2:Select Window");
						switchtopopup = parobject.getString("title");
						titleindex = parobject.getInt("titleindex");
						popupnamehref=jsarray.getJSONObject(0).getString("windowid");
						

					}

				}
				
				//Case3: Switching Between parentpage and frames present in parent page.
				if(parobject.getString("title").equals(switchtopopup)){
					if(titleindex != parobject.getInt("titleindex")){
						JSONObject sel = new JSONObject();
						sel.put("action", "SelectWindow");
						sel.put("windowname", switchtopopup);
						sel.put("titleindex", parobject.getString("titleindex"));
						arl.add(sel.toString());
						System.out.println("Case 3:Select Window");
						switchtopopup = parobject.getString("title");
						titleindex = parobject.getInt("titleindex");
					}
				}

			// For a framed element, the parent gets parenturl, the hierarchy XML, and no empty
			// name or id. The first framed step emits a SelectFrame that carries parenturl. Later
			// framed steps emit one without it, and only when the frame src changes.
			if (partag.equals("iframe")) {
				isinsideframe = true;
				if (parenturl != null) {
					parobject.put("parenturl", parenturl);
				}

				parobject.put("parenthirerachy", parenthierarchy.toString());
				if (parobject.has("name")) {
					String name = parobject.getString("name");
					if (name.isEmpty()) {
						parobject.remove("name");
					}
				}
				if (parobject.has("id")) {
					String id = parobject.getString("id");
					if (id.isEmpty()) {
						parobject.remove("id");
					}
				}
				if (parobject.has("parent")) {

					parobject.remove("parent");

				}

				if (parobject.has("index")) {
					parobject.put("index", parobject.getString("index"));
				}

				if (selectframevar.equals("")) {
					JSONObject sel = new JSONObject();
					JSONArray jsa = new JSONArray();
					jsa.put(parobject);
					sel.put("action", "SelectFrame");
					sel.put("parenturl", parurl);
					sel.put("arguments", jsa);
					arl.add(sel.toString());
					selectframevar = parsrc;
				}

				if (!selectframevar.equals(parsrc)) {
					JSONObject sel = new JSONObject();
					JSONArray jsa = new JSONArray();
					jsa.put(parobject);
					sel.put("action", "SelectFrame");
					sel.put("arguments", jsa);

					arl.add(sel.toString());
					selectframevar = parsrc;
				}

			}

			else {

				// Leaving the frame clears the stored src, so re-entering a frame emits
				// SelectFrame again.
				selectframevar = "";

			}

			// The checked state before the click becomes the target state: "true" becomes "Off"
			// and "false" becomes "On".
			if (orobject.has("checked")) {
				String checked = orobject.getString("checked");

				if (checked.equals("true")) {
					orobject.remove("checked");
					orobject.put("value", "Off");

				} else if (checked.equals("false")) {
					orobject.remove("checked");
					orobject.put("value", "On");
				}

			}

			// SelectCheckBox sends the On or Off value set above as its data. SelectRadioButton
			// sends the element index computed earlier.
			if (object.has("action")) {
				String action = object.getString("action");

				if (action.equals("SelectCheckBox")) {
					JSONObject tempo = new JSONObject();
					tempo.put("data", orobject.getString("value"));
					tempo.put("type", "string");
					JSONArray datas = new JSONArray();
					datas.put(tempo);
					dataobject.remove("datas");
					dataobject.put("datas", datas);
				} else if (action.equals("SelectRadioButton")) {
					JSONObject tempo = new JSONObject();
					tempo.put("data", orobject.getString("index"));
					tempo.put("type", "string");
					JSONArray datas = new JSONArray();
					datas.put(tempo);
					dataobject.remove("datas");
					dataobject.put("datas", datas);
				}

			}

			// The step goes after any SyncBrowser, SelectWindow or SelectFrame entries added for
			// it.
			arl.add(object.toString());

		}

		// arl holds JSON texts, and ArrayList.toString joins them as "[a, b]", which reads back as
		// a JSON array.
		return arl.toString();
	}
}
