/*
 * Shows a small always-on-top JavaFX dialog in which the user fills in the input arguments of one
 * recorded keyword, then turns the entry into a JSON step string in Driver.step and a new row in
 * the recorder table. start builds the window and calls createDataInputFields, then
 * createAttributeProperties and createVisualProperties when Driver holds spied values. Each grid
 * row has a label in column 0, an input in column 1 and a radio button in column 2, and the radio
 * handlers find their partner cells by row and column index. Pressing Add reads the grid through
 * getInputArgumentData or getInputArgumentDataInJsonArray and hands the result to
 * createRecorderSteps or createRecorderStepsForOpkeyDesktop. All state is static, so only one
 * dialog is tracked at a time, and start must run before the grid helpers because they read
 * keywordname, allgridcontent and the panes it sets.
 */
package net.sf.lanlalor.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.command.RecorderParser;
import net.sf.lanlalor.command.StepWiseRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDialog {
	
	/**
	 * Stage of the most recently opened dialog, assigned only after it has been shown.
	 */
	public static Stage inputdialogstage;

	public static ScrollPane datainputpane;
	public static ScrollPane visualpropertiespane;
	public static ScrollPane attributepropertiespane;
	
	
	/**
	 * Grid of data-input rows built by createDataInputFields; getInputArgumentData,
	 * getInputArgumentDataInJsonArray and getTextFieldAccordingToPrompt all read it.
	 */
	private static GridPane allgridcontent;
	private static GridPane gridofattribute;
	private static GridPane gridofvisualproperties;
	
	/**
	 * Data-input control most recently enabled by its radio button, used as the target when a
	 * property value is copied; start resets it to null.
	 */
	private static Node toinsertdata;
	
	/**
	 * Keyword of the open dialog; it selects the data types of the inputs and how getTextFieldData
	 * places a picked property.
	 */
	private static String keywordname;
	
	/**
	 * Owner stage for the alerts raised by the radio handlers.
	 */
	private static Stage mainstage;
	
	private static Accordion datainputaccordion;
	
	/**
	 * Last radio selected in the visual-properties grid; selecting a data-input radio deselects
	 * it, so a property has to be picked again for the new target.
	 */
	private static RadioButton currentlytoggledradio;
	
	private static Accordion visualattributeaccordion;
	private static Accordion attributeaccordion;

	
	
	/**
	 * Builds the step for browser recording: an "action" name plus an "arguments" array holding an
	 * object descriptor and a data argument, with the user's value spliced in as a quoted JSON
	 * string.
	 */
	public static void createRecorderSteps(String keywordname,String value) throws JSONException{
		
		try{
			// Any failure while switching to the first tab is ignored, so the step is still built.
			CompaninoUI.tabpane.getSelectionModel().select(0);
		}catch(Exception e){
			
		}
		
		Driver.replaceSlash=false;
		
		JSONObject mainstep=new JSONObject();		
		mainstep.put("action", keywordname);
		JSONArray array=new JSONArray();
		
		// Renames the key in the shared Driver.spieddata itself, so every later reader of the
		// spied object sees sahiText instead of innertext.
		if(Driver.spieddata.has("innertext")){
			String val=Driver.spieddata.getString("innertext");
		    Driver.spieddata.remove("innertext");
		    Driver.spieddata.put("sahiText", val);	
	    }
		
		// The result is discarded, but org.json throws JSONException when "parent" is missing or
		// is not an object, so no step is built from spied data that lacks a parent.
		Driver.spieddata.getJSONObject("parent");
		// Double quotes become single quotes so the hierarchy text holds no escaped quotes for the
		// unescaping step below to turn into bare ones.
		Driver.spieddata.put("parenthir", RecorderParser.getParentHierarchy(Driver.spieddata.toString()).replaceAll("\"", "'"));
		System.out.println("******Spied data is "+Driver.spieddata.toString());
		
		// Keywords not starting with SF, and the three SF table-cell keywords, carry the spied
		// object; every other SF keyword carries a stub with an empty logicalname and an empty
		// parent.
		if(! keywordname.startsWith("SF")){
			array.put(Driver.spieddata);
		}else{
			
			if(	keywordname.equals("SF_TypeTextInTableCellUsingObject") || 
				keywordname.equals("SF_GetTextFromTableCellUsingObject") || 
				keywordname.equals("SF_ClickInTableCellUsingObject")
				){
				
				array.put(Driver.spieddata);
				
				
			}else{
				JSONObject object2=new JSONObject();
			    object2.put("logicalname", "");
			    JSONObject parent = new JSONObject();
			    object2.put("parent", parent);	    
			 	array.put(object2);
			}
		}
	
		
			
	    mainstep.put("arguments", array);
	    
	    JSONObject dataarguments=new JSONObject();
	    // The value goes in after the unwrapping below, which would change its quotes and braces
	    dataarguments.put("data","OPKEYINPUTDATA");
	    dataarguments.put("type","string");
	    
	    // Desktop recording wraps the data argument as {"datas":[{"data":...,"type":"string"}]}
	    // instead of adding it to the arguments directly.
	    if(Driver.isrecordingfromopkeydesktop){
	    	 JSONArray temparray=new JSONArray();
	    	 temparray.put(dataarguments);
	    	 JSONObject tempobject=new JSONObject();
	    	 tempobject.put("datas",temparray);
	    	 array.put(tempobject);
	    }else{
	    	 array.put(dataarguments);
	    }
	   
	    mainstep.put("arguments", array);	    
	    // Serialises the step and then edits the text: unescaping \" and dropping the quotes
	    // around "{ and }" turns JSON values that were stored as strings back into nested objects.
	    String data=mainstep.toString();
		data=data.replace("\\\"", "\"");
		data=data.replace("\"{","{");
		data=data.replace("}\"","}");
		// JSONObject.quote adds the surrounding quotes and escapes the value, so a value such as
		// He said "hi" goes in as "He said \"hi\"" and the quote handling above does not touch it.
		data=data.replace("\"OPKEYINPUTDATA\"", JSONObject.quote(value));
		Driver.step=data;
	    
		//code for displaying image of the object
		
		if(Driver.spieddata.has("ObjectImage")){
			
			Image img = CompaninoUI.getImageFromBase64(Driver.spieddata.getString("ObjectImage"));
			CompaninoUI.displayRecordedImageWithData(keywordname, img);
		
		}
		
		//code for setting data of the table
	    RecordedData recorderdata = new RecordedData(keywordname, StepWiseRecorder.getLogicalNameofObject(Driver.spieddata), value);			
		StepWiseRecorder.recorderstepdata.add(recorderdata);
		CompaninoUI.recordertable.setItems(StepWiseRecorder.recorderstepdata);
		// Queued on the FX thread so the table scrolls after the current event has finished and
		// the new row is part of the items.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				CompaninoUI.recordertable.scrollTo(CompaninoUI.recordertable.getItems().size());
			}
		});
		
	}
	
	/**
	 * Desktop variant of createRecorderSteps: the whole datas array is put into the step literally
	 * under "datas", and the table shows the values as a bracketed, quoted list.
	 */
	public static void createRecorderStepsForOpkeyDesktop(String keywordname,JSONArray datas) throws JSONException{
		
		try{
			CompaninoUI.tabpane.getSelectionModel().select(0);
		}catch(Exception e){
			
		}
		
		Driver.replaceSlash=false;
		
		JSONObject mainstep=new JSONObject();		
		mainstep.put("action", keywordname);
		JSONArray array=new JSONArray();
		
		if(Driver.spieddata.has("innertext")){
			String val=Driver.spieddata.getString("innertext");
		    Driver.spieddata.remove("innertext");
		    Driver.spieddata.put("sahiText", val);	
	    }
		
		// As in createRecorderSteps, SF keywords other than the three table-cell ones get the
		// placeholder object instead of the spied one.
		if(! keywordname.startsWith("SF")){
			array.put(Driver.spieddata);
		}else{
			
			if(	keywordname.equals("SF_TypeTextInTableCellUsingObject") || 
				keywordname.equals("SF_GetTextFromTableCellUsingObject") || 
				keywordname.equals("SF_ClickInTableCellUsingObject")
				){
				
				array.put(Driver.spieddata);
				
				
			}else{
				JSONObject object2=new JSONObject();
			    object2.put("logicalname", "");
			    JSONObject parent = new JSONObject();
			    object2.put("parent", parent);	    
			 	array.put(object2);
			}
		}
	    // Unlike createRecorderSteps, this path neither reads "parent" nor adds "parenthir" to the
	    // spied object.
	    mainstep.put("arguments", array);
	    JSONObject dataarguments=new JSONObject();
	    dataarguments.put("datas","OPKEYINPUTDATA");
	    array.put(dataarguments);
	    mainstep.put("arguments", array);	    
	    String data=mainstep.toString();
		data=data.replace("\\\"", "\"");
		data=data.replace("\"{","{");
		data=data.replace("}\"","}");
		// datas.toString() is already valid JSON, so the array replaces the quoted placeholder
		// without further quoting.
		data=data.replace("\"OPKEYINPUTDATA\"", datas.toString());
		
		//code for displaying image of the object
		if(Driver.spieddata.has("ObjectImage")){
			Image img = CompaninoUI.getImageFromBase64(Driver.spieddata.getString("ObjectImage"));
			CompaninoUI.displayRecordedImageWithData(keywordname, img);
		}
		
		//code for making text to display in data recorder table view
		String outdata="";	
	   
		// Joins each element's "data" in single quotes with ", ": [{"data":"x"},{"data":"y"}]
		// gives 'x', 'y', later wrapped to ['x', 'y']; an empty array gives [].
		for(int i=0;i<datas.length();i++){
			
			JSONObject tempobject=datas.getJSONObject(i);
		
			if(outdata.isEmpty()){
				outdata=outdata+"'"+tempobject.getString("data")+"'";
			}else{
				outdata=outdata+", ";
			    outdata=outdata+"'"+tempobject.getString("data")+"'";
			}
		}
		
		
		Driver.step=data;
		outdata = "["+outdata+"]";
		
	    RecordedData recorderdata = new RecordedData(keywordname, StepWiseRecorder.getLogicalNameofObject(Driver.spieddata), outdata);			
		StepWiseRecorder.recorderstepdata.add(recorderdata);
		CompaninoUI.recordertable.setItems(StepWiseRecorder.recorderstepdata);
				
	    Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				CompaninoUI.recordertable.scrollTo(CompaninoUI.recordertable.getItems().size());
			}
		});
	}
   

	
	/**
	 * Opens the dialog for one keyword: arguments name the data-input rows and attributefilter
	 * limits which spied properties are listed; an empty filter entry is ignored.
	 */
	public static void start(String keywordname,String[] arguments, String[] attributefilter) throws Exception {
		
		InputDialog.keywordname=keywordname;
		// Cleared so that no control from an earlier dialog stays the copy target.
		toinsertdata=null;
	    final Stage primaryStage = new Stage();
	    mainstage=primaryStage;
	    primaryStage.initStyle(StageStyle.UTILITY);
	   
	    
	    VBox vbox=new VBox();
	    vbox.setSpacing(0);
	    
	    datainputaccordion=new Accordion();
	    TitledPane datainputtitlepane=new TitledPane();
	    datainputtitlepane.setText("Data Input Argument");
	    
	    datainputpane=new ScrollPane();

	    datainputtitlepane.setContent(datainputpane);
	    
	    datainputaccordion.getPanes().add(datainputtitlepane);
	    	  
	    
	    // This accordion holds both the visual and attribute panes, so expanding one collapses the
	    // other.
	    visualattributeaccordion= new Accordion();
	    TitledPane visualattributetitlepane=new TitledPane();
	    visualattributetitlepane.setText("Visual Properties");
	    
	    visualpropertiespane=new ScrollPane();
	    
	    visualattributetitlepane.setOnMousePressed(new EventHandler<Event>() {
			
			@Override
			public void handle(Event event) {
				
			
			}
		});
	
	    visualattributetitlepane.setContent(visualpropertiespane);
	    
	    

	    attributeaccordion= new Accordion();
	    TitledPane attributetitlepane=new TitledPane();
	    attributetitlepane.setText("Attribute Properties");
	    
	    attributetitlepane.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event arg0) {

			}
		});
	    
	    attributepropertiespane=new ScrollPane();
	    attributetitlepane.setContent(attributepropertiespane);
	    
	    visualattributeaccordion.getPanes().addAll(visualattributetitlepane,attributetitlepane);
	       
	    vbox.getChildren().add(datainputaccordion);
	    vbox.getChildren().add(visualattributeaccordion);
	    
        primaryStage.sizeToScene();
        
        BorderPane buttonholder=new BorderPane();
        Button addbutton=new Button("Add");
        addbutton.setAlignment(Pos.CENTER);
    
        addbutton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				
				try {
					
					
					// The dialog closes only after a step was built; a null result from the reader
					// keeps it open.
					if(Driver.isrecordingfromopkeydesktop){
						
						JSONArray inputargument=getInputArgumentDataInJsonArray();
						if(inputargument != null){
							createRecorderStepsForOpkeyDesktop(keywordname, inputargument);
							primaryStage.close();
						}
						
					}else{
						
						String inputargument=getInputArgumentData();
						if(inputargument != null){
							createRecorderSteps(keywordname, inputargument);
							primaryStage.close();
						}
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Alert alert=new Alert(Alert.AlertType.ERROR,"The step could not be built: "+e.getMessage(),ButtonType.OK);
					alert.initOwner(primaryStage);
					alert.showAndWait();
				}
				
			}
		});
       
        buttonholder.setCenter(addbutton);
       
        Button cancelbutton=new Button("Cancel");
        cancelbutton.setAlignment(Pos.CENTER);
        cancelbutton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				primaryStage.close();
				
			}
		});
       

        
        buttonholder.setRight(cancelbutton);
        vbox.getChildren().add(buttonholder);
	    primaryStage.sizeToScene();
        Scene scene=new Scene(vbox, 450, 600);
        primaryStage.setMinWidth(450);
        
        
        // The stylesheet is loaded from htdocs/spr/css under Dashboard.basepath as a file URI.
        File f=new File(Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"css"+File.separator+"InputDialog.css");
		String fileURI=f.toURI().toString();
		scene.getStylesheets().clear();
		scene.getStylesheets().add(fileURI);
       
        primaryStage.setScene(scene);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setTitle("Recorder Input Dialog  ("+keywordname+")");
        primaryStage.show();
        
        inputdialogstage=primaryStage;
        
        // Runs after show, so the pane width it reads comes from a window that is on screen.
        createDataInputFields(arguments);

        try {
	        // Spied values are used once: after their grid is built the Driver field is replaced
	        // with an empty object, so the next dialog does not show them again.
	        if (Driver.attributevalues.length() != 0) {		
				createAttributeProperties(Driver.attributevalues, attributefilter);
				Driver.attributevalues = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
       
        try {
	        if (Driver.visualproperties.length() != 0) {
				createVisualProperties(Driver.visualproperties, attributefilter);
				Driver.visualproperties = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
      
       
        
    }
	
	/**
	 * Finds the label whose text equals label, then returns the text of the node one column to its
	 * right in the same row; for a label at row 2, column 0 it reads the TextField at row 2,
	 * column 1.
	 */
	private static String getDataFromGridAccordingToLabel(GridPane grid,String label){

		int rowindex=0;
		int columnindex=0;
	
		ObservableList<Node> childrens = grid.getChildren();		
		   
		// finds index positions of respective label
		   
		for(Node node : childrens) {		    	       
		   
			if(node instanceof Label){				       
				Label columnlabel = (Label) node;
				
				if(columnlabel.getText().equals(label)){
					rowindex = GridPane.getRowIndex(columnlabel);	
					columnindex = GridPane.getColumnIndex(columnlabel);
					columnindex=columnindex + 1;
					break;
				}
			
			}
		}
		   
		// get data from index position
		for(Node node1 : childrens) {
				  
			if(rowindex==GridPane.getRowIndex(node1) && columnindex==GridPane.getColumnIndex(node1)){
				return ((TextField)node1).getText();	
			}
		}
			
		return null;
	
	}
	
	/**
	 * Handles a property-row radio: from the radio in column 2 it takes the value TextField in
	 * column 1 and the property Label in column 0 of the same row, e.g. row 3 gives cells (3,1)
	 * and (3,0).
	 */
	private static void getTextFieldData(ActionEvent event){
		
		RadioButton c=(RadioButton)event.getSource();
		GridPane gp=(GridPane) c.getParent();
		TextField valuefield=null;
		Label propertyfield=null;
		int rowindex=GridPane.getRowIndex(c);
		int colindex=GridPane.getColumnIndex(c);
		int valuecolindex=colindex-1;
		int fieldcolindex=colindex-2;
	
	    ObservableList<Node> childrens = gp.getChildren();	   
	    for(Node node : childrens) {
	    	if(rowindex==GridPane.getRowIndex(node) && valuecolindex ==GridPane.getColumnIndex(node)){	
	    		valuefield=(TextField)node;	    		
	    	}
	    	
	    	if(rowindex==GridPane.getRowIndex(node) && fieldcolindex ==GridPane.getColumnIndex(node)){	
	    		propertyfield=(Label)node;	    		
	    	}
	    	
	    }
	    
	    // These three keywords fill their own inputs, found by the row label; any other keyword
	    // copies the value into the data-input control chosen with its radio.
	    if(keywordname.equals("VerifyObjectPropertyValue")){
	    	TextField propertytextfield=getTextFieldAccordingToPrompt("PropertyName");
	    	TextField valuetextfield=getTextFieldAccordingToPrompt("PropertyValue");
	    	propertytextfield.setText(propertyfield.getText());
	    	valuetextfield.setText(valuefield.getText());
	    }else if(keywordname.equals("GetObjectProperty")){
	    	TextField propertytextfield=getTextFieldAccordingToPrompt("Property");
	    	propertytextfield.setText(propertyfield.getText());
	    }else if(keywordname.equals("GetChildObjectCount")){
	    	TextField propertytextfield=getTextFieldAccordingToPrompt("PropertyName");
	    	TextField valuetextfield=getTextFieldAccordingToPrompt("PropertyValue");
	    	propertytextfield.setText(propertyfield.getText());
	    	valuetextfield.setText(valuefield.getText());
	    }else{
	    	// Without a chosen target the user is warned and the radio is deselected; nothing is
	    	// copied, because the instanceof check below also fails on null.
	    	if(toinsertdata == null){
				Alert alert=new Alert(Alert.AlertType.ERROR,"Please Select A Field in Data Input Arguments",ButtonType.OK);
				alert.initOwner(mainstage);
				alert.initStyle(StageStyle.UTILITY);
				alert.showAndWait();
				c.setSelected(false);
			}
	    	
	    	// Only a TextField target receives the value; a ComboBox target is left as it is.
	    	if(toinsertdata instanceof TextField){
	    		((TextField)toinsertdata).setText(valuefield.getText());
	    	}
	    }
	
	}
	
	/**
	 * Returns the control to the right of the label whose text equals prompt; with no break in the
	 * loop the last matching label wins, and null is returned if no node sits at the computed
	 * cell.
	 */
	private static TextField getTextFieldAccordingToPrompt(String prompt){	
		
		int rowindex=0; 
		int textfieldcolindex = 0;
		
		ObservableList<Node> childrens = allgridcontent.getChildren();      
		for(Node node : childrens){
			if(node instanceof Label){
				Label label=(Label)node;
			
				if(label.getText().equals(prompt)){			
					rowindex=GridPane.getRowIndex(label);
					int colindex=GridPane.getColumnIndex(label);	
					textfieldcolindex=colindex + 1;			
				}
				
			}
			
		}
			
		for(Node node1 : childrens){
			
			if(GridPane.getRowIndex(node1) == rowindex && GridPane.getColumnIndex(node1) == textfieldcolindex ){
				return (TextField)node1;
			}
		}
		
		return null;
		
	}
	
	
	/**
	 * Looks the keyword up in the action, get, verify and salesforce lists in that order and
	 * returns the String[] stored under "datatypearray" in the first match, or null if no list has
	 * it.
	 */
	private static String[] getDataTypeArray(String keywordname){
		
		//check in actionkeywords
		for(int i=0;i<ContextMenuKeywords.actionkeywords.size();i++){
			
			JSONObject keywordobject=ContextMenuKeywords.actionkeywords.get(i);
			
			try {
				if(keywordobject.getString("keyword").equals(keywordname)){
					return (String[])keywordobject.get("datatypearray");
				}
			} catch (JSONException e) {
				// An entry without a "keyword" string is logged and skipped, and the search goes
				// on.
				e.printStackTrace();
			}
			
		}
		
		//check in getkeywords
		for(int i=0;i<ContextMenuKeywords.getkeywords.size();i++){
			
			JSONObject keywordobject=ContextMenuKeywords.getkeywords.get(i);
			
			try {
				if(keywordobject.getString("keyword").equals(keywordname)){
					return (String[])keywordobject.get("datatypearray");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		//if not in get keyword and action keyword then check in verifykewyord
		for(int i=0;i<ContextMenuKeywords.verifykeywords.size();i++){
			
			JSONObject keywordobject=ContextMenuKeywords.verifykeywords.get(i);
			
			try {
				if(keywordobject.getString("keyword").equals(keywordname)){
					return (String[])keywordobject.get("datatypearray");
				}
			} catch (JSONException e) {	
				e.printStackTrace();
			}
			
		}
		
		//check in salesforce keyword
		
		for(int i=0;i<ContextMenuKeywords.salesforce.size();i++){
			
			JSONObject keywordobject=ContextMenuKeywords.salesforce.get(i);
			
			try {
				if(keywordobject.getString("keyword").equals(keywordname)){
					return (String[])keywordobject.get("datatypearray");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return null;
	}
		
	/**
	 * Gathers every TextField and ComboBox in the data grid in child order, which is row order,
	 * each value wrapped in single quotes.
	 */
	private static String getInputArgumentData(){
			
		List<String>datas=new ArrayList<String>();
	    boolean errorfound = false;
	 	    
		ObservableList<Node> childrens = allgridcontent.getChildren();
		
		for (int i = 0; i < childrens.size(); i++) {
			
			Node node=childrens.get(i);

			if (node instanceof TextField) {
				datas.add("'"+((TextField) node).getText()+"'");
			} else if (node instanceof ComboBox) {
				ComboBox combobox = (ComboBox) node;
				datas.add("'"+combobox.getValue()+"'");
			}
					
		}
					
		if (errorfound) {
			return null;
		} else {
			// A single value is returned without its quotes: one field "abc" gives abc, while
			// fields "a" and "5" give ['a', '5'] through List.toString, and an empty grid gives
			// [].
			if(datas.size() == 1){
				return datas.get(0).substring(1, datas.get(0).length()-1);
			}
			return datas.toString();
		}
	
	}
	
	/**
	 * Same scan as getInputArgumentData, but each value becomes {"data":value,"type":"string"}; a
	 * BOOL combo adds "True" or "False" as text.
	 */
	private static JSONArray getInputArgumentDataInJsonArray() throws JSONException{
		
		JSONArray datas=new JSONArray();
	    boolean errorfound = false;
	 	    
	    ObservableList<Node> childrens = allgridcontent.getChildren();
		
		for (int i = 0; i < childrens.size(); i++) {
			
			Node node=childrens.get(i);

			if (node instanceof TextField) {
				JSONObject temp=new JSONObject();
				temp.put("data",((TextField) node).getText());
				temp.put("type","string");
				datas.put(temp);
				
			} else if (node instanceof ComboBox) {
				ComboBox combobox = (ComboBox) node;
				JSONObject temp=new JSONObject();
				temp.put("data",combobox.getValue());
				temp.put("type","string");
				datas.put(temp);
			}
			
		}
					
		if (errorfound) {
			return null;
		} else {
			return datas;
		}
	
	}
	
	/**
	 * Keeps one data input editable at a time: the previous target is disabled, and the control
	 * just left of the clicked radio is enabled and becomes the new target.
	 */
	private static void getTextFieldEnable(ActionEvent event) {

		if(toinsertdata !=null){
			toinsertdata.setDisable(true);
		}
		
		RadioButton c=(RadioButton)event.getSource();
		GridPane gp=(GridPane) c.getParent();
		int rowindex=GridPane.getRowIndex(c);
		int colindex=GridPane.getColumnIndex(c);
		colindex--;
	         
	    ObservableList<Node> childrens = gp.getChildren();	   
		for(Node node : childrens) {
			
			if(rowindex==GridPane.getRowIndex(node) && colindex ==GridPane.getColumnIndex(node)){
				if(node instanceof TextField){
					TextField tf=(TextField)node;
					tf.setDisable(false);
					toinsertdata = tf;
				}else if(node instanceof ComboBox){
					ComboBox cb = (ComboBox) node;
					cb.setDisable(false);
					toinsertdata = cb;
				}
				
			}
		}
			
	}
	
	/**
	 * Builds one row per non-empty argument name, with the input type taken from the keyword's
	 * data-type array at the same index.
	 */
	public static void createDataInputFields(String[] arguments){
		
		allgridcontent=new GridPane();	
		allgridcontent.setPrefWidth(visualpropertiespane.getWidth());
		
		ToggleGroup radiogroup=new ToggleGroup();
		String[] datatypearray=getDataTypeArray(keywordname);
	
		// accepts only digits, at most five characters
		UnaryOperator<TextFormatter.Change> filter = new UnaryOperator<TextFormatter.Change>() {
		    @Override
		    public TextFormatter.Change apply(TextFormatter.Change t) {
		    	
		        // Only the inserted text is checked, so deletions, whose inserted text is empty,
		        // always pass; pasting "12a" is rejected, and so is any change that makes the text
		        // longer than five characters.
		        String text = t.getText();
		        String alltext = t.getControlNewText();
		        
		        if(alltext.isEmpty()){
		        	alltext = "0";
		        }
		        
		        if (text.matches("[0-9]*") && alltext.length()<=5 ) {		        	
		            return t;
		        }		  
		        return null;
		    
		    }
		};
			
		// Three equal columns of about 33.3% each: label, input, radio.
		int numCols = 3;
			  
		for (int i = 0; i < numCols; i++) {
			
			ColumnConstraints colConst = new ColumnConstraints();			
			colConst.setPercentWidth(100.0/ numCols);			
			allgridcontent.getColumnConstraints().add(colConst);
		
		}
		      
		// Argument i goes in row i even when earlier names are empty, so skipped arguments leave
		// empty rows; datatypearray must be at least as long as arguments.
		for(int i=0;i<arguments.length;i++){
							
			if(! arguments[i].isEmpty()){
							
				String datatype=datatypearray[i];
				// INT gets the digit filter, BOOL a True/False combo starting at False, and every
				// other type a plain text field; all start disabled until their radio is chosen.
				if(datatype.equals("INT")){
					TextFormatter<String> textFormatter = new TextFormatter<>(filter);					
					TextField tf=new TextField();
					tf.setDisable(true);
					tf.setTextFormatter(textFormatter);
					allgridcontent.add(new Label(arguments[i]), 0, i);
					allgridcontent.add(tf, 1, i);
					GridPane.setHalignment(tf,HPos.CENTER);
					GridPane.setValignment(tf,VPos.CENTER);
				}else if(datatype.equals("BOOL")){									
					ComboBox combobox= new ComboBox();
					combobox.getItems().addAll("True","False");
					combobox.setValue("False");
					combobox.setPrefWidth(allgridcontent.getColumnConstraints().get(0).getPrefWidth());
					combobox.setDisable(true);
					// The earlier width taken from the column constraints is overwritten here, so
					// the combo is 200 wide.
					combobox.setPrefWidth(200);
					allgridcontent.add(new Label(arguments[i]),0, i);
					allgridcontent.add(combobox, 1, i);
					GridPane.setHalignment(combobox,HPos.CENTER);
					GridPane.setValignment(combobox,VPos.CENTER);
				}else{
					 TextField tf=new TextField();
					 tf.setDisable(true);
					 allgridcontent.add(new Label(arguments[i]), 0, i);
					 allgridcontent.add(tf, 1, i);
					 GridPane.setHalignment(tf,HPos.CENTER);
					 GridPane.setValignment(tf,VPos.CENTER);
				}
						                        						 
			 RadioButton rb=new RadioButton();
			 rb.setToggleGroup(radiogroup);
			 rb.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					if(currentlytoggledradio!=null){
						currentlytoggledradio.setSelected(false);
					}
					
					getTextFieldEnable(event);
					
				}
				
			});
			
			allgridcontent.add(rb, 2, i);
			GridPane.setHalignment(rb,HPos.CENTER);
			GridPane.setValignment(rb,VPos.CENTER);
		  
		  	}	
		}
		
		datainputpane.setContent(allgridcontent);
		 
	}
	
	/**
	 * Copies the filter without its empty entries; an empty result means show every property.
	 */
	private static ArrayList<String> getAttributeArrayList(String[] attributefilter){
	
		ArrayList<String> temp=new ArrayList<String>();
		for (int i = 0; i < attributefilter.length; i++) {
			if (!attributefilter[i].isEmpty()) {	
				temp.add(attributefilter[i]);
			}
		}
		
		return temp;
		
	}
	
	/**
	 * Lists the visual properties as label, value and radio rows; with a non-empty filter only
	 * keys in it are shown, and rows stay packed because rowindex grows only for shown keys.
	 */
	public static void createVisualProperties(JSONObject visualattributes,String[] attributefilter) throws JSONException{
		
		boolean addthis=false;
		
		ArrayList attributearraylist = getAttributeArrayList(attributefilter);
		
		GridPane allgridcontent=new GridPane();
		allgridcontent.setPrefWidth(visualpropertiespane.getWidth());
		
		int numCols = 3;
				  
		for (int i = 0; i < numCols; i++) {		
			ColumnConstraints colConst = new ColumnConstraints();				
			colConst.setPercentWidth(100.0/ numCols);				
			allgridcontent.getColumnConstraints().add(colConst);						
		}
		
		Iterator<?>i=visualattributes.keys();
		
		if(visualattributes.length()>0){
			addthis=true;
		}
		
		ToggleGroup radiogroup=new ToggleGroup();
		
		int rowindex=0;
		
		// The loop calls next() before checking hasNext(), so visualattributes must have at least
		// one key; start only calls this when the object is not empty.
		do{			
			if(attributearraylist.size() > 0){
				
				String key=i.next().toString();
				
				if(attributearraylist.contains(key)){
					
					String value=visualattributes.getString(key);
					Label label=new Label();
					label.setText(key);
					
					allgridcontent.add(label, 0, rowindex);
					GridPane.setHalignment(label,HPos.CENTER);
					GridPane.setValignment(label,VPos.CENTER);
					
					TextField tf = new TextField(value);
					
					allgridcontent.add(tf, 1, rowindex);
					GridPane.setHalignment(tf,HPos.CENTER);
					GridPane.setValignment(tf,VPos.CENTER);
					
					RadioButton rb=new RadioButton();
					rb.setToggleGroup(radiogroup);
					rb.setOnAction(new EventHandler<ActionEvent>() {
						
						@Override
						public void handle(ActionEvent event) {
							// Recorded so that choosing a data-input radio afterwards deselects
							// this one.
							currentlytoggledradio = (RadioButton) event.getSource();
							getTextFieldData(event);							
						}
					});
					
					allgridcontent.add(rb, 2, rowindex);
					GridPane.setHalignment(rb,HPos.CENTER);
					GridPane.setValignment(rb,VPos.CENTER);
					
					rowindex++;
				}
				
			}else{
								
				String key=i.next().toString();
				String value=visualattributes.getString(key);
				
				Label label = new Label();
				label.setText(key);		
				allgridcontent.add(label, 0, rowindex);
				GridPane.setHalignment(label,HPos.CENTER);
				GridPane.setValignment(label,VPos.CENTER);
				
				TextField tf=new TextField(value);			
				allgridcontent.add(tf, 1, rowindex);
				
				GridPane.setHalignment(tf,HPos.CENTER);
				GridPane.setValignment(tf,VPos.CENTER);
				
				RadioButton rb=new RadioButton();
				rb.setToggleGroup(radiogroup);
				rb.setOnAction(new EventHandler<ActionEvent>() {
					
					@Override
					public void handle(ActionEvent event) {
						currentlytoggledradio = (RadioButton) event.getSource();
						getTextFieldData(event);						
					}
				});
												
				allgridcontent.add(rb, 2, rowindex);
				GridPane.setHalignment(rb,HPos.CENTER);
				GridPane.setValignment(rb,VPos.CENTER);
				
				rowindex++;			
			}
				
		}while(i.hasNext());
				
		gridofvisualproperties=allgridcontent;
		
		// The pane keeps its old content when there are no attributes.
		if(addthis){
			visualpropertiespane.setContent(allgridcontent);
		}
	
	}
	
	/**
	 * Same layout and filtering as createVisualProperties, built from attribute properties into
	 * the attribute pane, and equally requiring at least one key.
	 */
	public static void createAttributeProperties(JSONObject attributesproperties,String[] attributefilter) throws JSONException{
		
		boolean addthis=false;
		
		ArrayList attributearraylist = getAttributeArrayList(attributefilter);
				
		GridPane allgridcontent=new GridPane();
		allgridcontent.setPrefWidth(attributepropertiespane.getWidth());
				
		int numCols = 3;
				    
		for (int i = 0; i < numCols; i++) {		    	
			ColumnConstraints colConst = new ColumnConstraints();				
			colConst.setPercentWidth(100.0/ numCols);				
			allgridcontent.getColumnConstraints().add(colConst);						
		}
		
		Iterator<?>i=attributesproperties.keys();
				
		if(attributesproperties.length()>0){
			addthis=true;
		}
		
		ToggleGroup radiogroup=new ToggleGroup();
		
		int rowindex=0;
				
		do{			
			
			if(attributearraylist.size() > 0){
				
				String key=i.next().toString();
				
				if(attributearraylist.contains(key)){
					
					String value=attributesproperties.getString(key);
					Label label=new Label();
					label.setText(key);
					
					allgridcontent.add(label, 0, rowindex);
					GridPane.setHalignment(label,HPos.CENTER);
					GridPane.setValignment(label,VPos.CENTER);
					
					TextField tf = new TextField(value);
					
					allgridcontent.add(tf, 1, rowindex);
					GridPane.setHalignment(tf,HPos.CENTER);
					GridPane.setValignment(tf,VPos.CENTER);
					
					RadioButton rb=new RadioButton();
					rb.setToggleGroup(radiogroup);
					rb.setOnAction(new EventHandler<ActionEvent>() {
						
						@Override
						public void handle(ActionEvent event) {
							
							// Unlike the visual grid, this handler does not set
							// currentlytoggledradio, so choosing a data-input radio afterwards
							// leaves this radio selected.
							getTextFieldData(event);
							
						}
					});
					
					allgridcontent.add(rb, 2, rowindex);
					GridPane.setHalignment(rb,HPos.CENTER);
					GridPane.setValignment(rb,VPos.CENTER);
					
					rowindex++;
				}
				
			}else{
				
				String key=i.next().toString();
				String value=attributesproperties.getString(key);
				
				Label label = new Label();
				label.setText(key);		
				allgridcontent.add(label, 0, rowindex);
				GridPane.setHalignment(label,HPos.CENTER);
				GridPane.setValignment(label,VPos.CENTER);
				
				TextField tf=new TextField(value);			
				allgridcontent.add(tf, 1, rowindex);
				
				GridPane.setHalignment(tf,HPos.CENTER);
				GridPane.setValignment(tf,VPos.CENTER);
				
				RadioButton rb=new RadioButton();
				rb.setToggleGroup(radiogroup);
				rb.setOnAction(new EventHandler<ActionEvent>() {
					
					@Override
					public void handle(ActionEvent event) {
						
						getTextFieldData(event);
						
					}
				});
												
				allgridcontent.add(rb, 2, rowindex);
				GridPane.setHalignment(rb,HPos.CENTER);
				GridPane.setValignment(rb,VPos.CENTER);
				
				rowindex++;			
			}
		
		}while(i.hasNext());
		
		gridofattribute=allgridcontent;
		
		if(addthis){
			attributepropertiespane.setContent(allgridcontent);
		}
	
	}
	

}
