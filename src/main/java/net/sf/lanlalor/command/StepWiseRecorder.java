/*
 * Keeps one RecordedSteps buffer per session id in a shared static map and serves recorded browser
 * steps back as response text, wrapped in a JSONP-style call when a valid callback name is given.
 * start must run for a session first, because record, getSteps, getSteps2, getAllSteps and clear
 * all do nothing or return an empty response when that session has no buffer. record appends step
 * text and drops a quick repeat of the same step. getSteps pulls the new steps, reorders or trims
 * batches of two or three, and posts one row per step that carries an ObjectImage to the JavaFX
 * recorder tables. It also inserts select-window steps between them and tracks timing and window
 * state in static fields shared across all instances and sessions.
 */
package net.sf.lanlalor.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.SimpleHttpResponse;
import net.sf.lanlalor.session.Session;
import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.RecordedData;
import net.sf.lanlalor.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepWiseRecorder {

	/**
	 * Session id to that session's step buffer; entries are added only by start and are not
	 * removed by stop or clear.
	 */
	static HashMap<String ,RecordedSteps > recorders = new HashMap<String,RecordedSteps>();
	/**
	 * Parent hierarchy of the last step handled by getSteps, with double quotes turned into single
	 * quotes; null until getSteps has handled a step.
	 */
	private static String returnparentdata;
	/**
	 * Step text of the last record call, compared against the next one to drop repeats.
	 */
	private static String keyworddata="";
	/**
	 * Backing list of the main recorder table; rows are appended on the FX thread in getSteps.
	 */
	public static ObservableList<RecordedData> recorderstepdata = FXCollections.observableArrayList();
	/**
	 * Base64 images of recorded objects, in the order getSteps met them; this class only appends
	 * to it.
	 */
	public static ArrayList<String> allrecordedstepsimagebase64 = new ArrayList<String>();
	/**
	 * JSON text of the last select-window step emitted, so the same window is not inserted again
	 * until it changes.
	 */
	private static String lastselectwindow ="";
	public static String getParentHierarchy()
	{
		return returnparentdata;
	}
	
	/**
	 * Does nothing if the session already has a buffer, so calling start twice keeps the steps
	 * already recorded.
	 */
	public  void start(HttpRequest request) {

		RecordedSteps recordedSteps= recorders.get(request.session().id());
		if (recordedSteps != null) {
			return;
		}

		recordedSteps = new RecordedSteps();
		Session session = request.session();

		recorders.put(session.id(), recordedSteps);
	}
	/**
	 * Millisecond timestamp of the last record call from the monotonic nanoTime clock; 0 means no
	 * step has been seen yet.
	 */
	private static long currenttime=0;
	public  void record(HttpRequest request) {
		RecordedSteps recordedSteps= recorders.get(request.session().id());
		String step=request.getParameter("step");
 
		// Ignore the same step repeated within 500 ms
		if(currenttime==0)
		{
			currenttime= TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
			keyworddata = step;
		}else
		{
			long time= TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
			// Example: step "x" at 1000 ms and again at 1300 ms is dropped and the timestamp moves
			// to 1300, so a step repeated every 400 ms keeps being dropped.
			if( (time-currenttime)<500 && keyworddata.equals(step))
			{
				currenttime= time;
				return;
			}else
			{
				keyworddata = step;
				currenttime= time;
			}
			
		}
		// The repeat filter above runs and updates its state even when this session has no buffer.
		if (recordedSteps == null) {
			return;
		}
	
		recordedSteps.record(step);
	}
	
	/**
	 * Returns a short display name for a recorded object: an explicit logicalname wins, otherwise
	 * the first non-empty candidate field, cleaned by RecorderParser.removeindex.
	 */
	public static String getLogicalNameofObject(JSONObject object)
	{
		String logicalname = null;
		try {
			if( object.has("logicalname"))
						{
							String logname= object.getString("logicalname");
							// Names of 25 or more characters are cut to their first 24, so a
							// 30-character name yields 24 characters.
							if(logname.length()>=25)
								logname =logname.substring(0, 24);
							return logname;
						}
				// Each test checks logicalname==null, so the fallback order is sahiText, name, id,
				// tag, then className, and the first non-empty one is kept.
				if(object.has("sahiText") && logicalname==null && !object.getString("sahiText").isEmpty()){
					logicalname= RecorderParser.removeindex(object.getString("sahiText"));
				}
				if(object.has("name") && logicalname==null && !object.getString("name").isEmpty()){
					 logicalname= RecorderParser.removeindex(object.getString("name"));
				}
				if(object.has("id") && logicalname==null && !object.getString("id").isEmpty()){
					 logicalname = RecorderParser.removeindex(object.getString("id"));
				}
				if(object.has("tag") && logicalname==null && !object.getString("tag").isEmpty()){
					 logicalname = RecorderParser.removeindex(object.getString("tag"));
				}
				if(object.has("className") && logicalname==null && !object.getString("className").isEmpty()){
					 logicalname = RecorderParser.removeindex(object.getString("className"));
				}
				
		
		} catch (Exception e) {
			 // Any failure while reading the fields gives null rather than a partial name.
			 logicalname=null;

			e.printStackTrace();
		}
		
			
		if(logicalname!=null && logicalname.length()>=25)
			logicalname=logicalname.substring(0,24);
		return logicalname;
	}
/**
 * Time of the last single-click batch passed on; shared by getSteps and getSteps2.
 */
private static long steprecordingtime=0;
	/**
	 * Wraps the new steps in brackets to parse them as a JSON array and tidies batches of two or
	 * three steps. It shows each step's image and keyword in the UI and returns the steps as an
	 * escaped list, with select-window steps placed before the steps they apply to.
	 */
	public SimpleHttpResponse getSteps(HttpRequest request) throws JSONException {
		String callback = callbackName(request.getParameter("callback"));

		RecordedSteps recordedSteps = recorders.get(request.session().id());
		ArrayList<String> retarray = new ArrayList<String>();
		if (recordedSteps == null) {
			return new SimpleHttpResponse("");
		}
		String maindata= recordedSteps.getNewStepsAsString();
		String result="";
		if(!maindata.isEmpty())
		{
			maindata= "["+maindata+"]";
		JSONArray jsoa= new JSONArray(maindata);
		 try
		 {
		if(jsoa.length()==1)
		{
			 final JSONObject tempobject= jsoa.getJSONObject(0); 
			 if(tempobject.getString("action").contains("click"))
			 {
				   System.out.println("Time taken"+(System.currentTimeMillis()-steprecordingtime));
					// A batch that is exactly one click, arriving within 500 ms of the previous
					// one, gives an empty response; the timestamp is renewed in both branches.
					if( (System.currentTimeMillis()-steprecordingtime) <500)
					{
						steprecordingtime= System.currentTimeMillis();
						return new SimpleHttpResponse("");
					}else{
							steprecordingtime= System.currentTimeMillis();
					}
			 }
		}
		 }catch(Exception E)
		 {
			 
		 }
		 
		 
		 
		 if(jsoa.length()==2)
		 {
			 JSONObject step1= jsoa.getJSONObject(0);
			 JSONObject step2= jsoa.getJSONObject(1);
			 // A value-entry second step is moved to the front.
			 if(step2.getString("action").contains("setValue") || step2.getString("action").equals("TypeSecureText") )
			 {
				 jsoa.put(0,step2 );
				 jsoa.put(1,step1 );
			 }
			 // step1 and step2 still hold the original order here, so this test can only pass when
			 // no swap happened; two clicks collapse to the first click.
			 if(step1.getString("action").contains("click") && step2.getString("action").contains("click"))
			 {
				 jsoa = new JSONArray("["+step1.toString()+"]");
			 }
		 }
		 if(jsoa.length()==3)
		 {
			 JSONObject step1= jsoa.getJSONObject(0);
			 JSONObject step2= jsoa.getJSONObject(1);
			 JSONObject step3= jsoa.getJSONObject(2);
			 // A value entry, then another step, then a second value entry of the same kind: the
			 // third step is dropped and the first two are kept.
			 if(step1.getString("action").contains("setValue") && step3.getString("action").contains("setValue"))
			 {
				 jsoa = new JSONArray();
				 jsoa.put(0,step1 );
				 jsoa.put(1,step2 );
			
			 }
			 else if(step1.getString("action").contains("TypeSecureText") && step3.getString("action").contains("TypeSecureText"))
			 {
				 jsoa = new JSONArray();
				 jsoa.put(0,step1 );
				 jsoa.put(1,step2 );
			
			 }
		 }
		 try {
			// Brings the first tab to the front; failures are ignored so recording goes on without
			// the UI.
			CompaninoUI.tabpane.getSelectionModel().select(0);
		} catch (Exception e) {
		}
		for(int i=0;i<jsoa.length();i++)
		{
			JSONObject retdata=jsoa.getJSONObject(i);
		// Element 0 of arguments is the object descriptor, and element 1 holds the typed value
		// under data.
		JSONArray jsarray= retdata.getJSONArray("arguments");
		JSONObject orobject= jsarray.getJSONObject(0);
		try{
		// Only steps with an image produce a table row. Any exception in this block skips the row,
		// but the step is still added to the response below.
		if(orobject.has("ObjectImage"))
		{
			Driver.currentstepbase64=orobject.getString("ObjectImage");
			allrecordedstepsimagebase64.add(orobject.getString("ObjectImage"));
			String action= retdata.getString("action");
			String tag =orobject.getString("tag");
			String type="";
			if(orobject.has("type"))
				type =orobject.getString("type");
			
			JSONObject dataobject= jsarray.getJSONObject(1);
			
			String value=dataobject.getString("data");
			 if(type.equals("checkbox") || type.equals("radio"))
			 {
				 if(orobject.has("checked"))
				 {
					 String checked = orobject.getString("checked");
				 String mapedaction = RecorderParser.mapkeyForRecorder(action, type, checked);
				 Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
				 CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img );
				 
			 
				 
				 // A checkbox mapped to SelectCheckBox is shown with value "On" instead of the
				 // typed data.
				 if(mapedaction.equals("SelectCheckBox"))
				 {
					 value="On";
				 }
					RecordedData recordeddata = new RecordedData(mapedaction, orobject.getString("logicalname"), value);

				 // The minimized table is given a one-row list, so it shows only the latest step,
				 // while the main table keeps the full list.
				 ObservableList<RecordedData>tempdata= FXCollections.observableArrayList();
				 tempdata.add(recordeddata);
						// The tables are the FX thread's: their rows change there.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								recorderstepdata.add(recordeddata);
								CompaninoUI.minimizerecordingtable.setItems(tempdata);
								CompaninoUI.recordertable.setItems(recorderstepdata);
								CompaninoUI.recordertable.scrollTo( CompaninoUI.recordertable.getItems().size());
							}
						});
						
				 }else
				 {
					 String mapedaction = RecorderParser.mapkeyForRecorder(action, type, "");
					 Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
					 CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img );
						RecordedData recordeddata = new RecordedData(mapedaction, orobject.getString("logicalname"), value);

					 ObservableList<RecordedData>tempdata= FXCollections.observableArrayList();
					 tempdata.add(recordeddata);
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									recorderstepdata.add(recordeddata);
									CompaninoUI.minimizerecordingtable.setItems(tempdata);
									CompaninoUI.recordertable.setItems(recorderstepdata);
									CompaninoUI.recordertable.scrollTo( CompaninoUI.recordertable.getItems().size());
								}
							});
				 }
				 
			 }
			else
			{
				String mapedaction = RecorderParser.mapkeyForRecorder(action, tag, value);
				 Image img=CompaninoUI.getImageFromBase64(orobject.getString("ObjectImage"));
				 CompaninoUI.displayRecordedImageWithData("Keyword: "+mapedaction, img );
				 RecordedData recordeddata;
				 if(mapedaction.equals("TypeSecureText"))
				 {
					 // Mask secure text with one asterisk per character
					 String astk="";
					 // Example: a typed value "abc" is shown as "***", so only its length is
					 // visible.
					 for(int ask=0;ask<value.length();ask++)
					 {
						 astk=astk+"*";
					 }
					 recordeddata = new RecordedData(mapedaction, orobject.getString("logicalname"), astk);
				 }else
				 {
					 // Click keywords carry no value in the table.
					 if(mapedaction.toLowerCase().startsWith("click"))
					 {
						 value="";
					 }
					 recordeddata = new RecordedData(mapedaction, orobject.getString("logicalname"), value);
				 }
				 ObservableList<RecordedData>tempdata= FXCollections.observableArrayList();
				 tempdata.add(recordeddata);
					 Platform.runLater(new Runnable() {
							@Override
							public void run() {
								recorderstepdata.add(recordeddata);
								CompaninoUI.minimizerecordingtable.setItems(tempdata);
								CompaninoUI.recordertable.setItems(recorderstepdata);
								CompaninoUI.recordertable.scrollTo( CompaninoUI.recordertable.getItems().size());
							}
						});
			
			}
			
			//Add in the recordertable
		}	
	} catch (Exception e) {
		 
	}
		String parent= RecorderParser.getParentHierarchy(orobject.toString());
		parent=parent.replaceAll("\"", "'");
		returnparentdata=parent;
		// orobject sits inside retdata's arguments, so the added parenthir field also appears when
		// retdata is written out below.
		orobject.put("parenthir", parent);
		JSONObject selectwindow= new RecorderParser().getSelectWindow(orobject.getJSONObject( "parent"));
		
		// A select-window step is inserted only when RecorderParser allows it, after at least one
		// earlier batch, and when it differs from the last one emitted.
		if(RecorderParser.continueselectwindow && selectwindow!=null && RecorderParser.countofstep>0 && !lastselectwindow.equals(selectwindow.toString()) ){
			
			retarray.add(selectwindow.toString());
			lastselectwindow =selectwindow.toString();
		}
		// Any \" sequence in the escaped step is turned back into a plain quote before the step is
		// added to the output list.
		result = Utils.escapeDoubleQuotesAndBackSlashes(retdata.toString());
		result=result.replace("\\\"","\"" );

		retarray.add(result);
		}
		// Counted once per non-empty batch, not once per step, so the first non-empty batch never
		// gets a select-window step.
		RecorderParser.countofstep++;
		}
		
	    // ArrayList.toString gives "[a, b]" form, and an empty batch gives "[]". After escaping,
	    // quotes and slashes are restored and the &squareopen/&squareclose markers become
	    // brackets.
	    String res  =Utils.escapeDoubleQuotesAndBackSlashes(retarray.toString());
		res =res.replace("\\\"","\"");
		res =res.replace("\\/", "/");
		res =res.replaceAll("&squareopen", "[");
		res =res.replaceAll("&squareclose", "]");
	
		// With a valid callback the text is returned as callback("..."); otherwise it is returned
		// bare.
		return new SimpleHttpResponse(callback != null ? callback + "(\"" + res + "\")" : "" + res);

	}
	
	// Returns the new steps converted by RecorderParser
	public SimpleHttpResponse getSteps2(HttpRequest request) throws JSONException {
		String callback = callbackName(request.getParameter("callback"));

		RecordedSteps recordedSteps = recorders.get(request.session().id());
		if (recordedSteps == null) {
			return new SimpleHttpResponse("");
		}
		
		try{
		// The click timing check here looks at all steps, so it only applies while the whole
		// recording is a single click.
		String recsteps =recordedSteps.getAllStepsAsString();
		recsteps= "["+recsteps+"]";
		JSONArray jsoa= new JSONArray(recsteps);
		
		 if(jsoa.length()==1)
	     {
		 final JSONObject tempobject= jsoa.getJSONObject(0); 
		 if(tempobject.getString("action").contains("click"))
		 {
			   System.out.println("Time taken"+(System.currentTimeMillis()-steprecordingtime));
				if( (System.currentTimeMillis()-steprecordingtime) <500)
				{
					steprecordingtime= System.currentTimeMillis();
					return new SimpleHttpResponse("");
				}else{
						steprecordingtime= System.currentTimeMillis();
				}
		 }
	     }
	    }catch(Exception E)
	    {
	    	
	    }
		
		
		String result  = recordedSteps.getNewStepsAsString();
		
		if(result.equals("")){
			return new SimpleHttpResponse("");
		}
		// The new steps go to RecorderParser.doParsing as raw text; the empty case has already
		// returned.
		result=new RecorderParser().doParsing(result);
		return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
	}

	public SimpleHttpResponse getAllSteps(HttpRequest request) {
		String callback = callbackName(request.getParameter("callback"));

		RecordedSteps recordedSteps = recorders.get(request.session().id());
		if (recordedSteps == null) {
			return new SimpleHttpResponse("");
		}
		// Returns every step recorded for the session, escaped, without the reordering or UI
		// updates that getSteps does.
		String result  = Utils.escapeDoubleQuotesAndBackSlashes(recordedSteps.getAllStepsAsString());
		return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
		
	}

	
	/**
	 * Empties the session's buffer but keeps its map entry, so recording can continue without
	 * another start.
	 */
	public  void clear(HttpRequest request) {
		RecordedSteps recordedSteps= recorders.get(request.session().id());

		if (recordedSteps != null) {
			recordedSteps.clear();
		}

	
	}

	/**
	 * Only clears the session's recording flag; the buffer stays in the map, so a later start
	 * keeps the old steps.
	 */
	public  void stop(HttpRequest request) {
		Session session = request.session();
		session.setIsRecording(false);
	}
	
	// Accepts only a JavaScript identifier or dotted member path as callback name
	public static String callbackName(String callback) {
		// Example: "cb" and "app.onSteps" pass, while "alert(1)" gives null and so an unwrapped
		// response; a null callback is returned as null.
		if (callback != null && !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			return null;
		}
		return callback;
	}
	
	

}
