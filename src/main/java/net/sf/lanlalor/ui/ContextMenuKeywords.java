/*
 * Builds a catalogue of recordable keywords for HTML elements and uses it to fill the action, get,
 * verify and salesforce submenus of a context menu with the keywords that fit one element.
 * initializeContextMenuUI is the entry point: it calls initializeAllKeywords, which replaces four
 * static lists and fills them through addKeywords, then keeps the entries whose tag and type fit
 * the element and turns each into a MenuItem. Choosing an item either opens InputDialog.start with
 * the keyword's argument labels and attribute filters, or records a step at once through
 * InputDialog.createRecorderSteps. The salesforce submenu is filled only when Driver.recordingmode
 * equals "salesforce", ignoring case. The four static lists are shared state and are rebuilt on
 * every call.
 */
package net.sf.lanlalor.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

import net.sf.lanlalor.command.Driver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so one catalogue and one set of menu contents exist
 * per class loader. The next context-menu build replaces both.
 */
public class ContextMenuKeywords {
	
	/**
	 * Keywords of type "action", kept in registration order; the action submenu lists its matching
	 * items in that same order. Null until the first initializeAllKeywords call, and a new list
	 * after each later call.
	 */
	public static List<JSONObject> actionkeywords;
	/**
	 * Keywords of type "get". Each entry is a JSONObject with the keys keyword, tagName, type,
	 * keywordtype, attributefilter, keywordargumentarray, datatypearray and requireinput, all set
	 * by addKeywords.
	 */
	public static List<JSONObject> getkeywords;
	/**
	 * Keywords of type "verify", filled and read in the same way as the action and get lists.
	 */
	public static List<JSONObject> verifykeywords;
	/**
	 * Keywords of type "salesforce". Every entry has an empty tag and type, so all of them match
	 * any element, but they reach a menu only in salesforce recording mode.
	 */
	public static List<JSONObject> salesforce;
	/**
	 * Adds one keyword to the list picked by keywordtype. The three arrays must be non-null,
	 * because their length is read. keywordargumentarray and datatypepattern run in parallel,
	 * one type per argument label: ClickTableCell has 4 labels and 4 types. A keywordtype outside
	 * action, get, verify and salesforce matches no branch, and the keyword is dropped without an
	 * error.
	 */
	private static void addKeywords(String keyword, String tagname,String type, String keywordtype, String[] keywordargumentarray, String[] attributefilter,String[] datatypepattern,  boolean requireinput) throws JSONException {
		// The labels are copied into a JSONArray in order. The click handlers rebuild a String[]
		// from it, so label order here is the order shown in the input dialog.
		JSONArray temparray=new JSONArray();
		for(int i=0;i<keywordargumentarray.length;i++){
			temparray.put(keywordargumentarray[i]);
		}
		// A single {""} entry is the usual "no filter" value. The array length does not have to
		// match the label count; VerifyEditBoxText has one label and two filters.
		JSONArray attributefilterarray=new JSONArray();
		for(int i=0;i<attributefilter.length;i++){
			attributefilterarray.put(attributefilter[i]);
		}
		// All four branches build the same object and differ only in the list they add to, so a
		// new key has to be added in every branch.
		if(keywordtype.equals("action")){
		JSONObject keywordproperty = new JSONObject();
		keywordproperty.put("keyword", keyword);
		keywordproperty.put("tagName", tagname);
		keywordproperty.put("type", type);
		keywordproperty.put("keywordtype", keywordtype);
		keywordproperty.put("attributefilter", attributefilterarray);
		keywordproperty.put("keywordargumentarray", temparray);
		keywordproperty.put("datatypearray", datatypepattern);
		// Decides which click handler initializeContextMenuUI attaches: true opens the argument
		// dialog, false records the step at once with an empty argument.
		keywordproperty.put("requireinput", requireinput);
		actionkeywords.add(keywordproperty);
		}
		else if(keywordtype.equals("get")){
			JSONObject keywordproperty = new JSONObject();
			keywordproperty.put("keyword", keyword);
			keywordproperty.put("tagName", tagname);
			keywordproperty.put("type", type);
			keywordproperty.put("keywordtype", keywordtype);
			keywordproperty.put("attributefilter", attributefilterarray);
			keywordproperty.put("keywordargumentarray", temparray);
			keywordproperty.put("datatypearray", datatypepattern);
			keywordproperty.put("requireinput", requireinput);
			getkeywords.add(keywordproperty);
		}
		else if(keywordtype.equals("verify")){
			JSONObject keywordproperty = new JSONObject();
			keywordproperty.put("keyword", keyword);
			keywordproperty.put("tagName", tagname);
			keywordproperty.put("type", type);
			keywordproperty.put("keywordtype", keywordtype);
			keywordproperty.put("attributefilter", attributefilterarray);
			keywordproperty.put("keywordargumentarray", temparray);
			keywordproperty.put("datatypearray", datatypepattern);
			keywordproperty.put("requireinput", requireinput);
			verifykeywords.add(keywordproperty);
		}else if(keywordtype.equals("salesforce")){
			JSONObject keywordproperty = new JSONObject();
			keywordproperty.put("keyword", keyword);
			keywordproperty.put("tagName", tagname);
			keywordproperty.put("type", type);
			keywordproperty.put("keywordtype", keywordtype);
			keywordproperty.put("attributefilter", attributefilterarray);
			keywordproperty.put("keywordargumentarray", temparray);
			keywordproperty.put("datatypearray", datatypepattern);
			keywordproperty.put("requireinput", requireinput);
			salesforce.add(keywordproperty);
		}
	}
	
	private static void initializeAllKeywords() {
		// Fresh lists on every call, so rebuilding the menus does not append a second copy of each
		// keyword to the lists from the previous call.
		actionkeywords=new ArrayList<JSONObject>();
		getkeywords=new ArrayList<JSONObject>();
		verifykeywords=new ArrayList<JSONObject>();
		salesforce=new ArrayList<JSONObject>();
		// A JSONException from any registration skips all later ones. The entries added before it
		// stay, so the menus show a partial catalogue instead of failing.
		try {
			//Action Keywords for table
			addKeywords("ClickButtonInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","ObjectIndex"}, new String[] {""},new String[]{"INT","INT","INT"}, true);
			addKeywords("ClickLinkInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","ObjectIndex"}, new String[] {""},new String[]{"INT","INT","INT"}, true);
			// Tag is the one STRING argument among the INT positions. Its index in datatypepattern
			// must match its index in the labels.
			addKeywords("ClickTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","ObjectIndex"}, new String[] {""},new String[]{"INT","INT","STRING","INT"}, true);
			addKeywords("ClickOnObjectInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","Tag Index"}, new String[] {""},new String[]{"INT","INT","STRING","INT"}, true);
			addKeywords("DoubleClickTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","Tag Index"}, new String[] {""},new String[]{"INT","INT","STRING","INT"}, true);
			// Value comes last, after the three INT indexes, so the dialog shows the cell
			// coordinates first.
			addKeywords("SelectCheckBoxinTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","ObjectIndex","Value"}, new String[] {""},new String[]{"INT","INT","INT","STRING"}, true);
			addKeywords("SelectRadioButtonInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","ObjectIndex"}, new String[] {""},new String[]{"INT","INT","INT"}, true);
			// These dropdown-in-cell keywords use "Object Index" with a space, where the keywords
			// above use "ObjectIndex". The dialog shows the label text exactly as written here.
			addKeywords("DeSelectMultipleDropdownItemInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Object Index","Value"}, new String[] {""},new String[]{"INT","INT","INT","STRING"}, true);
			addKeywords("SelectDropDownInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Object Index","SelectValue"}, new String[] {""},new String[]{"INT","INT","INT","STRING"}, true);
			addKeywords("SelectMultipleDropdownItemInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Object Index","Value"}, new String[] {""},new String[]{"INT","INT","INT","STRING"}, true);
			// Five labels: the cell coordinates, the Tag and its index, then the Text to type.
			addKeywords("TypeTextInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","ObjectIndex","Text"}, new String[] {""},new String[]{"INT","INT","STRING","INT","STRING"}, true);
			addKeywords("TypeOnObjectInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","Tag Index","Text"}, new String[] {""},new String[]{"INT","INT","STRING","INT","STRING"}, true);
			addKeywords("FetchObjectPropertyInTableCell", "TABLE","", "action", new String[]{"RowIndex","ColumnIndex","Tag","Tag Index","Property"}, new String[] {""},new String[]{"INT","INT","STRING","INT","STRING"}, true);
			// Twelve labels: the target column, an object index, and five Header/Value pairs that
			// pick the row. datatypepattern lists twelve types in the same order, with INT only
			// for the object index.
			addKeywords("ClickInTableCellByQuery", "TABLE","", "action", new String[]{"Column Name/Index","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[] {""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"}, true);
			// Same layout as ClickInTableCellByQuery plus a final Value label, giving thirteen
			// labels and thirteen types.
			addKeywords("TypeTextInTableCellByQuery", "TABLE","", "action", new String[]{"Column Name/Index","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5","Value"}, new String[] {""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"}, true);
			// action for dropdown
			addKeywords("SelectMultipleDropDownItem", "SELECT","select-multiple" , "action", new String[]{"ItemString"}, new String[]{""},new String[]{"String"}, true);
			// With requireinput false the {"", ""} label array is stored but never read, because
			// the handler for such items skips the dialog. The same holds for every false entry
			// below.
			addKeywords("ClickLink", "A","", "action", new String[]{"", ""}, new String[]{""} ,new String[]{""}, false);
			// Empty tag and empty type make this a generic entry. It appears for every element,
			// whatever tagName and type are passed in.
			addKeywords("Click", "","", "action", new String[]{"", ""},  new String[]{""},new String[]{""}, false);
			addKeywords("DoubleClick", "","", "action",  new String[]{"", ""}, new String[]{""},new String[]{""}, false);
			addKeywords("MouseHover", "","", "action",  new String[]{"", ""}, new String[]{""},new String[]{""}, false);
			// Generic keyword with arguments. The BOOL slot pairs with the PartialText label at
			// the same index.
			addKeywords("Web_ClickByText", "","", "action",  new String[]{"TextToSearch","Index","PartialText"}, new String[]{""},new String[]{"STRING","INT","BOOL"}, true);
			// Appears for UL elements and carries "value" as its attribute filter, which is passed
			// to InputDialog.start together with the single label.
			addKeywords("Web_SelectListItem", "UL","", "action", new String[]{"Value"},new String[]{"value"},new String[]{"String"},true);
			// The same keyword name is registered once for each INPUT type it supports and once
			// for TEXTAREA. Matching needs an exact type, so an INPUT with a type not listed here
			// (for example "number") gets no Web_TypeByText item, and a supported element gets
			// exactly one.
			addKeywords("Web_TypeByText", "INPUT","email", "action",  new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{"placeholder"},new String[]{"STRING","INT","BOOL","STRING","BOOL"}, true);
			addKeywords("Web_TypeByText", "INPUT","tel", "action",  new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{"placeholder"},new String[]{"STRING","INT","BOOL","STRING","BOOL"}, true);
			addKeywords("Web_TypeByText", "INPUT","text", "action",  new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{"placeholder"},new String[]{"STRING","INT","BOOL","STRING","BOOL"}, true);
			addKeywords("Web_TypeByText", "INPUT","password", "action",  new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{"placeholder"},new String[]{"STRING","INT","BOOL","STRING","BOOL"}, true);
			addKeywords("Web_TypeByText", "TEXTAREA","", "action",  new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{"placeholder"},new String[]{"STRING","INT","BOOL","STRING","BOOL"}, true);

//get keywords
			
			addKeywords("GetFullTableText", "TABLE", "","get", new String[]{"", ""}, new String[]{"",},new String[]{""},false);
			// Before and After are STRING arguments after the two INT cell indexes, in that order
			// in both arrays.
			addKeywords("GetTableCellText", "TABLE", "","get", new String[]{"RowIndex","ColumnIndex","Before","After"}, new String[]{""},new String[]{"INT","INT","STRING","STRING"},true);
			addKeywords("GetTableColumnCount", "TABLE","" ,"get", new String[]{"RowIndex"}, new String[]{""},new String[]{"INT"},true);
			addKeywords("GetTableRowCount", "TABLE", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetCompleteTableText", "TABLE", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetSelectedDropDownItemInTableCell", "TABLE","","get",  new String[]{"Row Index","Column Index","Object Index"}, new String[]{""},new String[]{"INT","INT","INT"},true);
			 addKeywords("GetTableColumnHeader", "TABLE", "","get", new String[]{"Column Index"}, new String[]{""},new String[]{"INT"},true);
			 addKeywords("GetTableRowNumber", "TABLE","", "get", new String[]{"Column Index","Value"}, new String[]{""},new String[]{"INT","STRING"},true);
			 addKeywords("GetTableColumnNumber", "TABLE", "","get", new String[]{"Row Index","Value"}, new String[]{""},new String[]{"INT","STRING"},true);
			 addKeywords("GetTextFromTableCellByQuery", "TABLE","", "get", new String[]{"Column Name/Index","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[]{""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			
			 // Registered for INPUT of type "button" and again for BUTTON with an empty type, so
			 // both kinds of button show one GetButtonToolTip item and neither shows two.
			 addKeywords("GetButtonToolTip", "INPUT", "button", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetButtonToolTip", "BUTTON", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 addKeywords("GetImageToolTip", "IMG", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetLinkToolTip", "A", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 // For an INPUT of type "checkbox" the get submenu shows these two entries plus the
			 // generic get keywords further down, and none of the edit box entries.
			 addKeywords("GetCheckboxStatus", "INPUT", "checkbox","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetCheckBoxToolTip", "INPUT", "checkbox", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 // This group of six edit box keywords repeats for text, email, tel and password. Each
			 // element matches only the copy for its own type, so no name is listed twice in one
			 // menu.
			 addKeywords("GetEditBoxName", "INPUT", "text" ,"get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditBoxToolTip", "INPUT", "text", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextFromEditBox", "INPUT", "text", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxDefaultvalue", "INPUT", "text", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxLength", "INPUT", "text", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxValue", "INPUT", "text", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 addKeywords("GetEditBoxName", "INPUT", "email" ,"get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditBoxToolTip", "INPUT", "email", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextFromEditBox", "INPUT", "email", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxDefaultvalue", "INPUT", "email", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxLength", "INPUT", "email", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxValue", "INPUT", "email", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 addKeywords("GetEditBoxName", "INPUT", "tel" ,"get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditBoxToolTip", "INPUT", "tel", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextFromEditBox", "INPUT", "tel", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxDefaultvalue", "INPUT", "tel", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxLength", "INPUT", "tel", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxValue", "INPUT", "tel", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);

			 addKeywords("GetEditBoxName", "INPUT", "password" ,"get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditBoxToolTip", "INPUT", "password", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextFromEditBox", "INPUT", "password", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxDefaultvalue", "INPUT", "password", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxLength", "INPUT", "password", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetEditboxValue", "INPUT", "password", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 // TEXTAREA entries use an empty type and match any TEXTAREA element.
			 addKeywords("GetTextAreaLength", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextAreaToolTip", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextAreavalue", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextfromTextArea", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextAreaDefaultvalue", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetTextAreaName", "TEXTAREA", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			
			 // These SELECT entries use an empty type, so they also match a "select-multiple"
			 // element through the tag-only rule.
			 addKeywords("GetDropDownItemCount", "SELECT", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetDropDownToolTip", "SELECT", "","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetSelectedDropDownItem", "SELECT", "", "get", new String[]{"", ""}, new String[]{""},new String[]{""},false);

			 // Generic get keywords appear for every element. GetObjectText asks for Before and
			 // After, both STRING.
			 addKeywords("GetObjectText", "","","get", new String[]{"Before", "After"}, new String[]{""},new String[]{"STRING","STRING"},true);
			 addKeywords("GetObjectExistence", "","","get", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("GetObjectProperty", "","","get", new String[]{"Property"}, new String[]{""},new String[]{"STRING"},true);
			 // Tag, PropertyName and PropertyValue map one-to-one onto three STRING types.
			 addKeywords("GetChildObjectCount", "", "","get", new String[]{"Tag", "PropertyName","PropertyValue"}, new String[]{""},new String[]{"STRING","STRING","STRING"},true);
			 // Ten labels as five PropertyName/PropertyValue pairs, with ten STRING types in the
			 // same order.
			 addKeywords("GetObjectCount", "","", "get", new String[]{"PropertyName1", "PropertyValue1","PropertyName2","PropertyValue2","PropertyName3","PropertyValue3","PropertyName4","PropertyValue4","PropertyName5","PropertyValue5"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 
//verify keywords
			 addKeywords("Web_VerifyListItemExists", "UL", "","verify", new String[]{"ExpectedValue"}, new String[]{"value"},new String[]{"String"},true);
			 
			 // Verify keywords for tables follow the same layout as the action ones: INT
			 // coordinates first, then the expected value.
			 addKeywords("VerifyCheckboxStatusInTableCell", "TABLE", "","verify", new String[]{"Row Index","Column Index","Object Index","Status"}, new String[]{""},new String[]{"INT","INT","INT","STRING"},true);
			 addKeywords("VerifyTableColumnHeader", "TABLE", "","verify", new String[]{"Expected Text"}, new String[]{""},new String[]{"String"},true);
			 // ExpectedValue sits between the INT indexes and the Before/After strings, which is
			 // the order the dialog shows.
			 addKeywords("VerifyTextInTableCell", "TABLE", "","verify", new String[]{"Row Index","Column Index","ExpectedValue","Before","After"}, new String[]{""},new String[]{"INT","INT","STRING","STRING","STRING"},true);
			 addKeywords("VerifyFullTableText", "TABLE", "","verify", new String[]{"Text"}, new String[]{""},new String[]{"String"},true);
			 addKeywords("VerifyTableColumnCount", "TABLE",  "", "verify", new String[]{"Row Index","Count"}, new String[]{""},new String[]{"INT","INT"},true);
			 addKeywords("VerifyTableRowCount", "TABLE", "","verify", new String[]{"Count"},new String[]{""},new String[]{"INT"},true);
			 // The expected number is the last argument and the one INT after the STRING search
			 // value.
			 addKeywords("VerifyTableColumnNumber", "TABLE", "","verify", new String[]{"Row Index","Value","ExpectedColumnNumber"},new String[]{""},new String[]{"INT","STRING","INT"},true);
			 addKeywords("VerifyTableRowNumber", "TABLE", "","verify", new String[]{"Column Index","Value","Expected Row Number"}, new String[]{""},new String[]{"INT","STRING","INT"},true);
			 addKeywords("VerifyTableColumnText", "TABLE", "","verify", new String[]{"Row Index","Expected Text"}, new String[]{""},new String[]{"INT","STRING"},true);
			 addKeywords("VerifyTableRowText", "TABLE",  "","verify", new String[]{"Column Index","Expected Text"}, new String[]{""},new String[]{"INT","STRING"},true);
			 
			 // INPUT type "button" gets these two verify entries. The BUTTON entries below cover
			 // the button tag itself.
			 addKeywords("VerifyButtonEnabled", "INPUT", "button","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyButtonExist", "INPUT", "button","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 // Tag matching uses String.equals and is case-sensitive, so the tag is upper case as
			 // the browser gives it.
			 addKeywords("VerifyButtonEnabled", "BUTTON", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyButtonExist", "BUTTON", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 // IMG and A elements each get an Enabled, Exist and Visible check, none of which
			 // takes input.
			 addKeywords("VerifyImageEnabled", "IMG", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyImageExist", "IMG", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyImageVisible", "IMG", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyLinkEnabled", "A", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyLinkExist", "A", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyLinkVisible", "A", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 
			 // For checkboxes, status and tooltip checks ask for one STRING, while enabled and
			 // exist checks record at once.
			 addKeywords("VerifyCheckBoxEnabled", "INPUT","checkbox" ,"verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);			
			 addKeywords("VerifyCheckBoxExist", "INPUT","checkbox", "verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyCheckBoxStatus", "INPUT","checkbox",  "verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyCheckBoxToolTip", "INPUT","checkbox",   "verify",  new String[]{"Tooltip"}, new String[]{""},new String[]{"STRING"},true);
			 
			 // This block of nine edit box checks is repeated for email, tel and password below.
			 // The type string must equal the element's type exactly for a block to appear.
			 addKeywords("VerifyEditBoxDefaultValue", "INPUT", "text","verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxEditable", "INPUT", "text","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxEnabled", "INPUT", "text","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 // TimeOut is the single INT argument, so the dialog asks for one number.
			 addKeywords("VerifyEditBoxExistAndWait", "INPUT", "text","verify", new String[]{"TimeOut"}, new String[]{""},new String[]{"INT"},true);
			 // The "length" filter is stored and handed to InputDialog.start beside the single
			 // Length label.
			 addKeywords("VerifyEditBoxLength", "INPUT", "text","verify", new String[]{"Length"},new String[]{"length"},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxName", "INPUT", "text","verify", new String[]{"Expected Name"}, new String[]{"name"},new String[]{"STRING"},true);
			 // Two attribute filters with one label, so the filter array is never assumed to run
			 // in parallel with the labels.
			 addKeywords("VerifyEditBoxText", "INPUT", "text","verify", new String[]{"Value"}, new String[]{"value","innerText"},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxToolTip", "INPUT", "text", "verify", new String[]{"Tooltip"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxValue", "INPUT", "text", "verify", new String[]{"Expected Value"},new String[]{"value"},new String[]{"STRING"},true);
			 
			 // Email copy of the edit box checks. A change to one type's row has to be made in
			 // each copy to keep the menus alike.
			 addKeywords("VerifyEditBoxDefaultValue", "INPUT", "email","verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxEditable", "INPUT", "email","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxEnabled", "INPUT", "email","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxExistAndWait", "INPUT", "email","verify", new String[]{"TimeOut"}, new String[]{""},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxLength", "INPUT", "email","verify", new String[]{"Length"},new String[]{"length"},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxName", "INPUT", "email","verify", new String[]{"Expected Name"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxText", "INPUT", "email","verify", new String[]{"Value"}, new String[]{"value","innerText"},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxToolTip", "INPUT", "email", "verify", new String[]{"ToolTip"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxValue", "INPUT", "email", "verify", new String[]{"Expected Value"},new String[]{""},new String[]{"STRING"},true);
			 

			 // Tel copy of the edit box checks, matched only when the element's type is exactly
			 // "tel".
			 addKeywords("VerifyEditBoxDefaultValue", "INPUT", "tel","verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxEditable", "INPUT", "tel","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxEnabled", "INPUT", "tel","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxExistAndWait", "INPUT", "tel","verify", new String[]{"TimeOut"}, new String[]{""},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxLength", "INPUT", "tel","verify", new String[]{"Length"},new String[]{"length"},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxName", "INPUT", "tel","verify", new String[]{"Expected Name"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxText", "INPUT", "tel","verify", new String[]{"Value"}, new String[]{"value","innerText"},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxToolTip", "INPUT", "tel", "verify", new String[]{"ToolTip"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxValue", "INPUT", "tel", "verify", new String[]{"Expected Value"},new String[]{""},new String[]{"STRING"},true);
			 
			 // Password copy of the edit box checks, matched only when the element's type is
			 // exactly "password".
			 addKeywords("VerifyEditBoxDefaultValue", "INPUT", "password","verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxEditable", "INPUT", "password","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxEnabled", "INPUT", "password","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyEditBoxExistAndWait", "INPUT", "password","verify", new String[]{"TimeOut"}, new String[]{""},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxLength", "INPUT", "password","verify", new String[]{"Length"},new String[]{"length"},new String[]{"INT"},true);
			 addKeywords("VerifyEditBoxName", "INPUT", "password","verify", new String[]{"Expected Name"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxText", "INPUT", "password","verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxToolTip", "INPUT", "password", "verify", new String[]{"ToolTip"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyEditBoxValue", "INPUT", "password", "verify", new String[]{"Expected Value"},new String[]{""},new String[]{"STRING"},true);
			 
			 // TEXTAREA checks with an empty type, so they match every TEXTAREA. Length is INT,
			 // the others STRING.
			 addKeywords("VerifyTextAreaDefaultValue", "TEXTAREA", "", "verify", new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyTextAreaEditable", "TEXTAREA",  "", "verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyTextAreaEnabled", "TEXTAREA","", "verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyTextAreaExist", "TEXTAREA",  "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyTextAreaText", "TEXTAREA",  "","verify", new String[]{"Value"}, new String[]{"value","innerText"},new String[]{"STRING"},true);
			 addKeywords("VerifyTextAreaToolTip", "TEXTAREA", "", "verify", new String[]{"Tooltip"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyTextAreaValue", "TEXTAREA", "", "verify", new String[]{"Value"},new String[]{"value","innerText"},new String[]{"STRING"},true);
			 addKeywords("VerifyTextAreaLength", "TEXTAREA", "", "verify", new String[]{"Length"},new String[]{"length"},new String[]{"INT"},true);
			 addKeywords("VerifyTextAreaName", "TEXTAREA", "", "verify", new String[]{"ExpectedValue"},new String[]{"name"},new String[]{"STRING"},true);
			 
			 // These SELECT checks with an empty type appear for single and multiple selects
			 // alike, while VerifyMultipleDropDownItemExist below needs type "select-multiple".
			 addKeywords("VerifyDropDownDefaultItem", "SELECT","" ,"verify", new String[]{"Item"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyDropDownEnabled", "SELECT","" ,"verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyDropDownExist", "SELECT","" ,"verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyDropDownItemCount", "SELECT","" ,"verify", new String[]{"Value"}, new String[]{""},new String[]{"INT"},true);
			 addKeywords("VerifyDropDownItemExists", "SELECT","" ,"verify", new String[]{"Item"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyDropDownSelection", "SELECT","" ,"verify", new String[]{"Item"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("VerifyDropDownToolTip", "SELECT","" ,"verify", new String[]{ "ToolTip"},new String[]{""},new String[]{"String"},true);
			 
			 addKeywords("VerifyMultipleDropDownItemExist", "SELECT", "select-multiple","verify", new String[]{"Item String"}, new String[]{""},new String[]{"STRING"},true);
			 // Radio checks need type "radio". VerifyRadioButtonSelected takes one INT Index.
			 addKeywords("VerifyRadioButtonEnabled", "INPUT", "radio", "verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyRadioButtonExist", "INPUT",  "radio","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyRadioButtonSelected", "INPUT", "radio", "verify", new String[]{"Index"}, new String[]{""},new String[]{"INT"},true);
			 
			 // Generic verify keywords appear for every element. VerifyObjectText has three labels
			 // and three STRING types but two attribute filters.
			 addKeywords("VerifyObjectText", "", "","verify", new String[]{"Value", "Before","After"}, new String[]{"innerText","value"},new String[]{"STRING","STRING","STRING"},true);
			 addKeywords("VerifyObjectPropertyValue", "", "","verify", new String[]{ "PropertyName","PropertyValue"},new String[]{""},new String[]{"STRING","STRING"},true);
			 addKeywords("VerifyObjectExists", "", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("VerifyObjectEnabled", "", "","verify", new String[]{"", ""}, new String[]{""},new String[]{""},false);
			
			 
			 // Salesforce keywords all use an empty tag and type, so the generic rule matches them
			 // for any element. They are still only added when the recording mode check passes.
			 addKeywords("SF_GoToHome","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToChatter","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToAccounts","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToContacts","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToLeads","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToOpportunities","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToCalendar","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToGroups","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToNotes","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToDashboards","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToTasks","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToFiles","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToForecasts","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToProducts","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToReports","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_SwitchtoSalesforceClassic","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_SwitchtoSalesforceLightning","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 // The third label carries its expected format, so the user sees it in the dialog. The
			 // value is stored as STRING, not parsed here.
			 addKeywords("SF_SetTime","","","salesforce",new String[]{"Time Event","Index","Time(hh:mm AM/PM)"}, new String[]{""},new String[]{"STRING","INT","STRING"},true);
			 // Five STRING arguments; RememeberMe is entered as text such as On or Off, not as
			 // BOOL.
			 addKeywords("SF_SetSalesForceEnvironment","","","salesforce",new String[]{"Browser","Url","Username","Password","RememeberMe(On/Off)"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_Logout","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 // Same layout as SF_SetTime: event text, INT index, and a date whose format is
			 // written in the label.
			 addKeywords("SF_SetDate","","","salesforce",new String[]{"Date Event","Index","Date(MM/DD/YYYY)"}, new String[]{""},new String[]{"STRING","INT","STRING"},true);
			 addKeywords("SF_SelectCheckBoxByText","","","salesforce",new String[]{"TextToSearch","Index","PartialText","Before","Status"}, new String[]{""},new String[]{"STRING","INT","BOOL","BOOL","STRING"},true);
			 addKeywords("SF_DeSelectCheckBoxByText","","","salesforce",new String[]{"TextToSearch","Index","PartialText","Before"}, new String[]{""},new String[]{"STRING","INT","BOOL","BOOL"},true);
			 // Six labels. PartialText, Before and IsMultipleDropDown are BOOL, and ValueToSelect
			 // is STRING between them.
			 addKeywords("SF_SelectDropDownByText","","","salesforce",new String[]{"DropDownLabel","Index","PartialText","ValueToSelect","Before","IsMultipleDropDown"}, new String[]{""},new String[]{"STRING","INT","BOOL","STRING","BOOL","BOOL"},true);
			 addKeywords("SF_SelectRadioButtonByText","","","salesforce",new String[]{"TextToSearch","Index","PartialText","Before"}, new String[]{""},new String[]{"STRING","INT","BOOL","BOOL"},true);
			 addKeywords("SF_ClickByText","","","salesforce",new String[]{"TextToSearch","Index","PartialText"}, new String[]{""},new String[]{"STRING","INT","BOOL"},true);
			 // Fifteen labels as five TextToSearch/Index/PartialText triples, with fifteen types
			 // in a repeating STRING, INT, BOOL pattern.
			 addKeywords("SF_ClickByTextInSequence","","","salesforce",new String[]{"TextToSearch","Index","PartialText","TextToSearch2","Index2","PartialText2","TextToSearch3","Index3","PartialText3","TextToSearch4","Index4","PartialText4","TextToSearch5","Index5","PartialText5"}, new String[]{""},new String[]{"STRING","INT","BOOL","STRING","INT","BOOL","STRING","INT","BOOL","STRING","INT","BOOL","STRING","INT","BOOL"},true);
			 addKeywords("SF_TypeByText","","","salesforce",new String[]{"TextToSearch","Index","PartialText","TextToType","Before"}, new String[]{""},new String[]{"STRING","INT","BOOL","STRING","BOOL"},true);
			 addKeywords("SF_MouseHoverOnText","","","salesforce",new String[]{"TextToSearch","Index","PartialText"}, new String[]{""},new String[]{"STRING","INT","BOOL"},true);
			 addKeywords("SF_RefreshSection","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_ClickNewEvent","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_ClickNewDashboard","","","salesforce",new String[]{"", ""}, new String[]{""},new String[]{""},false);
			 addKeywords("SF_GoToTab","","","salesforce",new String[]{"TabName"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("SF_GlobalSearch","","","salesforce",new String[]{"Value"}, new String[]{""},new String[]{"STRING"},true);
			 // The Exists keywords share one layout: three record fields followed by two
			 // Identifier/Value pairs, seven STRING types in all.
			 addKeywords("SF_AccountExists","","","salesforce",new String[]{"Account Name","Phone","Billing State/Province","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_LeadsExists","","","salesforce",new String[]{"Name","Company","Email","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_ContactExists","","","salesforce",new String[]{"Name","Phone","Email","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_OpportunitiesExists","","","salesforce",new String[]{"Opportunity Name","Account Name","Stage","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_GroupExists","","","salesforce",new String[]{"Name","Members","Owner","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_QuoteExists","","","salesforce",new String[]{"Quote Name","Opportunity Name","Expiration Date","Identifier 1","Value1","Identifier2","Value2"}, new String[]{""},new String[]{"STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_SelectNew","","","salesforce",new String[]{"TabName"}, new String[]{""},new String[]{"STRING"},true);
			 // Thirteen labels: the new text, the field, a BOOL save flag, then five
			 // Identifier/Value pairs. The Edit...InTable keywords below share this layout.
			 addKeywords("SF_EditOpportunitiesInTable","","","salesforce",new String[]{"NewText","FieldToBeModified","Save(Y/N)","Identifier 1","Value1","Identifier2","Value2","Identifier3","Value3","Identifier4","Value4","Identifier5","Value5"}, new String[]{""},new String[]{"STRING","STRING","BOOL","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_EditContactsInTable","","","salesforce",new String[]{"NewText","FieldToBeModified","Save(Y/N)","Identifier 1","Value1","Identifier2","Value2","Identifier3","Value3","Identifier4","Value4","Identifier5","Value5"}, new String[]{""},new String[]{"STRING","STRING","BOOL","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_EditLeadsInTable","","","salesforce",new String[]{"NewText","FieldToBeModified","Save(Y/N)","Identifier 1","Value1","Identifier2","Value2","Identifier3","Value3","Identifier4","Value4","Identifier5","Value5"}, new String[]{""},new String[]{"STRING","STRING","BOOL","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_EditAccountsInTable","","","salesforce",new String[]{"NewText","FieldToBeModified","Save(Y/N)","Identifier 1","Value1","Identifier2","Value2","Identifier3","Value3","Identifier4","Value4","Identifier5","Value5"}, new String[]{""},new String[]{"STRING","STRING","BOOL","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_LaunchApp","","","salesforce",new String[]{"AppName"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("SF_SelectListViewControl","","","salesforce",new String[]{"List View Text"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("SF_SelectDisplayAs","","","salesforce",new String[]{"Display Text"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("SF_SelectCalenderView","","","salesforce",new String[]{"View"}, new String[]{""},new String[]{"STRING"},true);
			 addKeywords("SF_SelectEditView","","","salesforce",new String[]{"Page View"}, new String[]{""},new String[]{"STRING"},true);
			 // The UsingObject keywords take a column name, an INT object index and five
			 // Header/Value pairs, twelve labels in all; the Type variant adds Text for thirteen.
			 addKeywords("SF_ClickInTableCellUsingObject","","","salesforce",new String[]{"ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[]{""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_GetTextFromTableCellUsingObject","","","salesforce",new String[]{"ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[]{""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_TypeTextInTableCellUsingObject","","","salesforce",new String[]{"ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5","Text"}, new String[]{""},new String[]{"STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 // The UsingText keywords put a TableName first, so the INT moves to the third
			 // position: thirteen labels here and fourteen for the Type variant.
			 addKeywords("SF_GetTextFromTableCellUsingText","","","salesforce",new String[]{"TableName","ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[]{""},new String[]{"STRING","STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_TypeTextInTableCellUsingText","","","salesforce",new String[]{"TableName","ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5","Text"}, new String[]{""},new String[]{"STRING","STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 addKeywords("SF_ClickInTableCellUsingText","","","salesforce",new String[]{"TableName","ColumnName","Object Index","Header1","Value1","Header2","Value2","Header3","Value3","Header4","Value4","Header5","Value5"}, new String[]{""},new String[]{"STRING","STRING","INT","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING","STRING"},true);
			 
			 
		} catch (JSONException e) {
			// Only prints the trace, so initializeContextMenuUI goes on with whatever entries were
			// added before the failure.
			e.printStackTrace();
		}

	}
	

	/**
	 * Rebuilds the four submenus for one element. An entry is kept when its tag and type both
	 * equal the arguments, when both are empty, or when its tag equals tagName and its type is
	 * empty. For tagName "INPUT" and type "checkbox", GetCheckboxStatus and Click are kept, but
	 * Web_TypeByText (INPUT/text) and GetButtonToolTip (INPUT/button) are not. Comparison uses
	 * String.equals, so a null tagName or type matches only the fully generic entries.
	 */
	public static void initializeContextMenuUI(String tagName, String type) throws JSONException{
		// The catalogue is rebuilt before filtering on every call, so each menu build reads fresh
		// lists.
		initializeAllKeywords();
		// All four submenus are emptied first, including the salesforce one. Outside salesforce
		// mode it therefore stays empty instead of keeping items from an earlier build.
		ContextMenuUI.actionmenu.getItems().clear();
		ContextMenuUI.getmenu.getItems().clear();
		ContextMenuUI.verifymenu.getItems().clear();
		ContextMenuUI.salesforcemenu.getItems().clear();
		// Items are added in list order, so the submenu order follows the order of the addKeywords
		// calls.
		for(JSONObject actionkeyword:actionkeywords){
			// Three cases in order: exact tag and type, a generic entry with both empty, and a
			// tag-only entry whose empty type accepts any type. An entry with an empty tag but a
			// non-empty type would match none of them.
			if((actionkeyword.getString("tagName").equals(tagName)&& actionkeyword.getString("type").equals(type))||(actionkeyword.getString("tagName").equals("")&& actionkeyword.getString("type").equals(""))||(actionkeyword.getString("tagName").equals(tagName)&&actionkeyword.getString("type").equals(""))){
					
					// The item's label is the keyword name. The handlers read it back through
					// source.getText() as the step name.
					MenuItem actionmenuitem = new MenuItem(actionkeyword.getString("keyword"));
					// Turning off mnemonic parsing keeps underscores such as the one in
					// Web_ClickByText visible instead of treating them as access-key markers.
					actionmenuitem.setMnemonicParsing(false);
					// The stored requireinput flag picks between a dialog handler and a direct
					// recording handler.
					if(actionkeyword.getBoolean("requireinput")){
						actionmenuitem.setOnAction(new EventHandler<ActionEvent>() {
							/**
							 * Set on action which creates an box when we click on the menu option with Display name of the labels
							 */
							@Override
							public void handle(ActionEvent event) {
								// The event source is the item this handler was attached to, so
								// its text equals the keyword name.
								MenuItem source = (MenuItem) event.getSource();
									try {
										// Converts the stored JSONArray back to String[] each time
										// the item is chosen. The anonymous class keeps the
										// JSONObject from this loop pass, so it still works after
										// the static lists are replaced.
										JSONArray strarray=actionkeyword.getJSONArray("keywordargumentarray");
										String[] finalarraystring=new String[strarray.length()];
										for(int i=0;i<strarray.length();i++){
											finalarraystring[i]=strarray.getString(i);	
										}
										// The filter array is unpacked the same way and passed
										// alongside the labels.
										JSONArray filterarray=actionkeyword.getJSONArray("attributefilter");
										String[] attributefilter=new String[filterarray.length()];
										for(int i=0;i<filterarray.length();i++){
											attributefilter[i]=filterarray.getString(i);	
										}
										// Opens the argument dialog with the keyword name, its
										// labels and its filters. The datatypearray is not passed
										// here.
										InputDialog.start(source.getText(),finalarraystring,attributefilter);
									}
									 catch (Exception e) {
										// Any failure while unpacking or opening the dialog is
										// only printed; no step is recorded and the menu stays
										// usable.
										e.printStackTrace();
									}
								
							}
						});
					}else{
						// Keywords without input are recorded as soon as they are chosen.
						actionmenuitem.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								MenuItem source = (MenuItem) event.getSource();
									try {
										// The empty string is the argument value for a keyword
										// that takes none.
										InputDialog.createRecorderSteps(source.getText(),"");
									}
									 catch (JSONException e) {
										e.printStackTrace();
									}
								
							}
						});
					}
					// Only matching entries reach the submenu. An element that matches no action
					// keyword leaves the action submenu empty.
					ContextMenuUI.actionmenu.getItems().add(actionmenuitem);
			}
		}
		// The get submenu uses the same three-case match and the same two handler kinds as the
		// action loop.
		for(JSONObject getkeyword:getkeywords){
			if((getkeyword.getString("tagName").equals(tagName)&& getkeyword.getString("type").equals(type))||(getkeyword.getString("tagName").equals("")&& getkeyword.getString("type").equals(""))||(getkeyword.getString("tagName").equals(tagName)&&getkeyword.getString("type").equals(""))){
				MenuItem getmenuitem = new MenuItem(getkeyword.getString("keyword"));
				getmenuitem.setMnemonicParsing(false);
				// The get menu chooses dialog or direct recording by requireinput in the same way
				// as the action menu.
				if(getkeyword.getBoolean("requireinput")){
					getmenuitem.setOnAction(new EventHandler<ActionEvent>() {
						/**
						 * Set on action which creates an box when we click on the menu option with Display name of the labels
						 */
						@Override
						public void handle(ActionEvent event) {
							MenuItem source = (MenuItem) event.getSource();
								try {
									JSONArray strarray=getkeyword.getJSONArray("keywordargumentarray");
									String[] finalarraystring=new String[strarray.length()];
									for(int i=0;i<strarray.length();i++){
										finalarraystring[i]=strarray.getString(i);	
									}
									JSONArray filterarray=getkeyword.getJSONArray("attributefilter");
									String[] attributefilter=new String[filterarray.length()];
									for(int i=0;i<filterarray.length();i++){
										attributefilter[i]=filterarray.getString(i);	
									}
									// Same dialog call as for action items, with this get
									// keyword's labels and filters.
									InputDialog.start(source.getText(), finalarraystring,attributefilter);
								}
								 catch (Exception e) {
									e.printStackTrace();
								}
							
						}
					});
				}else{
					getmenuitem.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							MenuItem source = (MenuItem) event.getSource();
								try {
									InputDialog.createRecorderSteps(source.getText(),"");
								}
								 catch (JSONException e) {
									e.printStackTrace();
								}
							
						}
					});
				}
			
				// Added in registration order after the menu was cleared at the start of the call.
				ContextMenuUI.getmenu.getItems().add(getmenuitem);
			}
		}
		// The verify submenu repeats the same filter and handler pattern over verifykeywords.
		for(JSONObject verifykeyword:verifykeywords){
			if((verifykeyword.getString("tagName").equals(tagName)&& verifykeyword.getString("type").equals(type))||(verifykeyword.getString("tagName").equals("")&& verifykeyword.getString("type").equals(""))||(verifykeyword.getString("tagName").equals(tagName)&&verifykeyword.getString("type").equals(""))){
					MenuItem verifymenuitem = new MenuItem(verifykeyword.getString("keyword"));
					verifymenuitem.setMnemonicParsing(false);
					if(verifykeyword.getBoolean("requireinput")){
						verifymenuitem.setOnAction(new EventHandler<ActionEvent>() {
							
							@Override
							public void handle(ActionEvent event) {
								MenuItem source = (MenuItem) event.getSource();
									try {
										// Labels are unpacked from the captured verify keyword
										// when chosen, not when the menu is built.
										JSONArray strarray=verifykeyword.getJSONArray("keywordargumentarray");
										String[] finalarraystring=new String[strarray.length()];
										for(int i=0;i<strarray.length();i++){
											finalarraystring[i]=strarray.getString(i);	
										}
										JSONArray filterarray=verifykeyword.getJSONArray("attributefilter");
										String[] attributefilter=new String[filterarray.length()];
										for(int i=0;i<filterarray.length();i++){
											attributefilter[i]=filterarray.getString(i);	
										}
										InputDialog.start(source.getText(), finalarraystring,attributefilter);
									}
									 catch (Exception e) {
										e.printStackTrace();
									}
								
							}
						});
					}else{
						verifymenuitem.setOnAction(new EventHandler<ActionEvent>() {
							 
							@Override
							public void handle(ActionEvent event) {
								MenuItem source = (MenuItem) event.getSource();
									try {
										// Verify keywords without input, such as
										// VerifyObjectExists, record a step with an empty
										// argument.
										InputDialog.createRecorderSteps(source.getText(),"");
									}
									 catch (JSONException e) {
										e.printStackTrace();
									}
								
							}
						});
					}
					// Verify items are appended to their own submenu, independent of the action
					// and get submenus.
					ContextMenuUI.verifymenu.getItems().add(verifymenuitem);
			}
		}
			// Case-insensitive mode check, so "SalesForce" and "salesforce" both enable the
			// submenu. Driver.recordingmode has to be non-null here, because toLowerCase is called
			// on it.
			if(Driver.recordingmode.toLowerCase().equals("salesforce")){
				
				// Every salesforce entry has an empty tag and type, so the generic case of the
				// condition below matches all of them for any element.
				for(JSONObject salesforcekeyword:salesforce){
					if((salesforcekeyword.getString("tagName").equals(tagName)&& salesforcekeyword.getString("type").equals(type))||(salesforcekeyword.getString("tagName").equals("")&& salesforcekeyword.getString("type").equals(""))||(salesforcekeyword.getString("tagName").equals(tagName)&&salesforcekeyword.getString("type").equals(""))){
							MenuItem salesforcemenuitem = new MenuItem(salesforcekeyword.getString("keyword"));
							salesforcemenuitem.setMnemonicParsing(false);
							// Most salesforce keywords take arguments; the GoTo and switch
							// keywords record at once.
							if(salesforcekeyword.getBoolean("requireinput")){
								salesforcemenuitem.setOnAction(new EventHandler<ActionEvent>() {
									@Override
									public void handle(ActionEvent event) {
										MenuItem source = (MenuItem) event.getSource();
											try {
												JSONArray strarray=salesforcekeyword.getJSONArray("keywordargumentarray");
												String[] finalarraystring=new String[strarray.length()];
												for(int i=0;i<strarray.length();i++){
													finalarraystring[i]=strarray.getString(i);	
												}
												JSONArray filterarray=salesforcekeyword.getJSONArray("attributefilter");
												String[] attributefilter=new String[filterarray.length()];
												for(int i=0;i<filterarray.length();i++){
													attributefilter[i]=filterarray.getString(i);	
												}
												// Opens the dialog with the salesforce keyword's
												// labels, for example fifteen for
												// SF_ClickByTextInSequence.
												InputDialog.start(source.getText(), finalarraystring,attributefilter);
											}
											 catch (Exception e) {
												e.printStackTrace();
											}
										
									}
								});
							}else{
								salesforcemenuitem.setOnAction(new EventHandler<ActionEvent>() {
									
									@Override
									public void handle(ActionEvent event) {
										MenuItem source = (MenuItem) event.getSource();
											try {
												// Records the salesforce step directly with an empty
												// argument.
												InputDialog.createRecorderSteps(source.getText(),"");
											}
											 catch (JSONException e) {
												e.printStackTrace();
											}
										
									}
								});
							}
						// Fills the submenu that was cleared at the top of the method, so only
						// this build's items remain.
						ContextMenuUI.salesforcemenu.getItems().add(salesforcemenuitem);
					}
				}
		
			}
	}
}
