/*
 * Handles HTTP calls that a browser-side recorder, a companion window and desktop tools poll to
 * launch browsers or native recorders, fetch recorded steps, spy on elements and number browser
 * windows; replies are wrapped as callback("...") when a callback parameter is sent. Most state is
 * static and shared by every instance, and many fields are one-slot mailboxes that a set handler
 * fills and the matching get handler returns and clears. A window-tracking group keeps known ids,
 * an id-to-title map and id/title/index records, so windows with equal titles get rising indexes.
 * launchBrowser resets that group, and playback handlers need the session's ScriptRunner from
 * start or restart.
 */
package net.sf.lanlalor.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import javax.swing.JOptionPane;

import net.sf.lanlalor.Proxy;
import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.playback.SahiScript;
import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.HttpFileResponse;
import net.sf.lanlalor.response.HttpModifiedResponse2;
import net.sf.lanlalor.response.HttpResponse;
import net.sf.lanlalor.response.SimpleHttpResponse;
import net.sf.lanlalor.rhino.ScriptRunner;
import net.sf.lanlalor.session.Session;
import net.sf.lanlalor.session.Status;
import net.sf.lanlalor.ssl.CertificateImporter;
import net.sf.lanlalor.test.BrowserLauncher;
import net.sf.lanlalor.ui.CompaninoUI;
import net.sf.lanlalor.ui.ContextMenuKeywords;
import net.sf.lanlalor.ui.ContextMenuUI;
import net.sf.lanlalor.ui.Dashboard;
import net.sf.lanlalor.ui.DomData;
import net.sf.lanlalor.ui.InputDialog;
import net.sf.lanlalor.ui.SpiedData;
import net.sf.lanlalor.util.BrowserType;
import net.sf.lanlalor.util.BrowserTypesLoader;
import net.sf.lanlalor.util.ProxySwitcher;
import net.sf.lanlalor.util.ScreenCaptureRealtime;
import net.sf.lanlalor.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /spr/ 
 * Contains the logic for playing steps from ScriptRunner
 * Contains methods for Controller (Recorder)
 *
 */

@SuppressWarnings({ "restriction"})
public class Driver {

    // Obtained under its own name string rather than this class's package; in this class only
    // setSpeed writes to it.
    static private Logger logger = Configuration.getLogger("net.sf.sahi.command.Driver");
    // Instance flag read only by kill: when true, kill also calls disableIEProxy after stopping
    // the browser launcher.
    private Boolean useSystemProxy = false;

    // When true, getLastIdentifiedElement neither switches the companion to its spy tab nor
    // decodes and shows the element image sent with the spied element.
    public static boolean pausesnapshot=false;

    // Kept until replaced: getCompanionData returns it on every call without clearing it, unlike
    // the other mailboxes below.
    private static  String companiondata=null;
    // One-slot mailbox: setLogicalName fills it and getLogicalName returns it once, then clears
    // it.
    private static  String logicalname=null;
    // One-slot mailbox filled by setRecorderViewText and emptied by getRecorderViewText on its
    // first read.
    private static String recorderviewtext=null;
    // Filled by setSpyDataForDesktopRecorder; whichever of getSpyDataForDesktopRecorder and
    // getLastIdentifiedElement reads it first consumes it, so the other then sees null.
    private static String spydata=null;

    // Set to true by the isControlPressed handler; nothing in this class sets it back to false.
    public static boolean isControlPressed=false;

    // getLastIdentifiedElement selects the spy tab only while this is true, and sets it back to
    // true at the end of its full path, so a false value lasts for one spied element.
    public static boolean switchtospytab=true;
    // While false, launchAndRecord, startNativeRecording and stopRecording run the window resize
    // helper. checkbrowserexist, getRecordedSteps and getLastIdentifiedElement clear it;
    // getRecordedStepsForOpkey and getSpyElementFromWebBroowser set it.
    public static boolean isrecordingfromopkeydesktop=true;
    public static String currentstepbase64=null;
    
    public static boolean forcefullstop=false;
    // Toggled by the pause and resume handlers; while false, the step-polling handlers drain
    // pending steps and answer with an empty body.
    public static boolean canrecord=true;
    // Set by the step-polling handlers and reset by launchBrowser; the thread started by launchDiv
    // waits for this and spyapistarted to both be true.
    public static boolean recordingapistarted=false;
    // Set by getLastIdentifiedElement and reset by launchBrowser; the other half of the condition
    // that the launchDiv thread waits for.
    public static boolean spyapistarted=false;
    // Id most recently added or returned by setIdOfPage; handleDynamicTitle only prints it.
    private static String lastaddedid=null;
    // When true, getRecordedSteps leaves the companion's pivot and snapshot buttons as they are
    // instead of enabling them.
    public static boolean killrecorder=false;
    // Application path that startNativeRecording last launched or handed to the native recorder;
    // getJavaApplicationPath hands it out once.
    public static String javaappapath="";
    // Liveness probe that always answers with the fixed body "alive", so a poller can tell the
    // server is up.
    public SimpleHttpResponse isAlive(HttpRequest request)
    {
        return new SimpleHttpResponse("alive");
    }

    // Returns the stored path and resets it to an empty string, so a second call before the next
    // startNativeRecording gets an empty body.
    public SimpleHttpResponse getJavaApplicationPath(HttpRequest request)
    {
        String retdata=javaappapath;
        javaappapath="";
        return new SimpleHttpResponse(retdata);
    }

    // Answers with the mode last stored by setRecorderMode; it is NORMAL until that handler runs.
    public SimpleHttpResponse getRecordingMode(HttpRequest request)
    {
        return new SimpleHttpResponse(recordingmode);
    }

    public void setControllerMode(HttpRequest request)
    {
        // The mode parameter is passed to Configuration unchanged, including a null value when the
        // parameter is missing.
        String mode=request.getParameter("mode");
        Configuration.setControllerMode(mode);
    }

    // Both dimensions start at 150; a missing or non-numeric parameter makes Integer.parseInt
    // throw NumberFormatException, which is swallowed, so that dimension keeps the default.
    public SimpleHttpResponse getRealtimeObjectImage(HttpRequest request) {
        int width=150;
        int height=150;
        try
        {
            width=Integer.parseInt(request.getParameter("width"));
        }catch(NumberFormatException e)
        {
            
        }
        try
        {
            height=Integer.parseInt(request.getParameter("height"));
        }catch(NumberFormatException e)
        {
            
        }
        // The six checks together leave a dimension at 150 only when it is exactly 150; any other
        // value becomes 100. For example width=400 hits the first width check and width=80 the
        // second, and both end as 100, while a missing width stays 150.
        if(height>150)
            height=100;
        if(width>150)
            width=100;
        if(height<150)
            height=100;
        if(width<150)
            width=100;
        if(height<0)
            height=100;
        if(width<0)
            width=100;
        // The clamped width and height are passed to the capture helper, and its base64 text is
        // returned as the body unchanged.
        String base64=ScreenCaptureRealtime.GetCapturedRealtimeSnapshotBase64String(width, height);
        return new SimpleHttpResponse(base64);
    }
    
    public void setMobileSteps(HttpRequest request){
        request.session();
        // The step goes to two places: the static step slot, which getRecordedSteps or
        // getRecordedStepsForOpkey hand out once, and the desktop queue, which
        // getNativeRecordedSteps drains one entry per call.
        step=request.getParameter("step");
        desktoprecordedsteps.add(step);
    }

    
    // Stores the request for other code to reach, launches the browser and switches the session to
    // recording before any window helpers run; the launch response is returned even when a helper
    // fails to start.
    public SimpleHttpResponse launchAndRecord(HttpRequest request) throws Exception {
        Driver.globalRequestFromClient=request;
        SimpleHttpResponse response = launchBrowser(request);
        record(request);

        // On any platform other than Mac, helper executables are started from the bin folder of
        // the user data directory; their start failures are swallowed.
        if(!Proxy.isMac())
        {
            if(!isrecordingfromopkeydesktop){
                try {
                    ProcessBuilder pb= new ProcessBuilder(Configuration.getUserDataDir()+"\\bin\\winresize.exe","resize");        
                    pb.start();
                } catch (Exception e1) {
                }
            }
            // The browser parameter must be present: toLowerCase on null throws, and by then the
            // browser has already been launched and recording started. Any name containing "ie"
            // skips the keep-on-top helper.
            String browser=request.getParameter("browser");
            if(!browser.toLowerCase().contains("ie"))
            {
                
                try {
                    new ProcessBuilder(Configuration.getUserDataDir()+"\\bin\\WinOnTop.exe").start();        
                } catch (Exception e1) {
                }

            }

        }
        return response;
    }
    // Guard that makes startJavaRecorder start its process at most once per run of this JVM; it is
    // set before the launch is attempted, so a failed start is not retried.
    private static boolean isjavahookercalled=false;
    // Starts a separate 32-bit java.exe under the base path that runs the JVMHooker class with the
    // base path as its only argument; start errors are printed and not rethrown.
    private static void startJavaRecorder(){
        if(!isjavahookercalled)
        {
            isjavahookercalled=true;
            System.out.println("*****JVMHOOKER CALLED****");
            String javapath=Dashboard.basepath+File.separator+"tools"+File.separator+"java"+File.separator+"32"+File.separator+"bin"+File.separator+"java.exe";
            String opkeyjarpath=Dashboard.basepath+File.separator+"lib"+File.separator+"opkey.jar";
            String toolsjarpath=Dashboard.basepath+File.separator+"extlib"+File.separator+"nativerecorder"+File.separator+"JavaRecorder"+File.separator+"agent_lib"+File.separator+"tools.jar";
            // The classpath joins the two jars with ";", the Windows path-list separator, matching
            // the Windows-style java.exe path built above.
            String[] cmdsarray={javapath,"-classpath",opkeyjarpath+";"+toolsjarpath,"net.sf.lanlalor.command.JVMHooker",Dashboard.basepath};
            ProcessBuilder pb= new ProcessBuilder(cmdsarray);
            // The child process runs with the lib folder as its working directory.
            pb.directory(new File(Dashboard.basepath+File.separator+"lib"));
            try {
                pb.start();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

        }

    }

    // Performs no action and always answers with an empty body.
    public SimpleHttpResponse startJavaAgent(HttpRequest request) {
        return new SimpleHttpResponse("");
    }
    // Only launches the browser; unlike launchAndRecord it does not switch the session to
    // recording.
    public SimpleHttpResponse launchAndPlayback(HttpRequest request) throws Exception {
        return launchBrowser(request);
    }
    
    public SimpleHttpResponse pauseOpkeyRecording(HttpRequest request)
    {
        // Only clears the flag; steps recorded while paused are drained and discarded by the
        // step-polling handlers rather than queued for later.
        canrecord=false;
        return new SimpleHttpResponse("Paused");
    }
    public SimpleHttpResponse resumeOpkeyRecording(HttpRequest request)
    {
        // Re-enables delivery; only steps recorded after this point reach the step-polling
        // handlers.
        canrecord=true;
        return new SimpleHttpResponse("Resumed");
    }
    // Expects a JSON object with a Message string and a Success boolean; a missing key makes the
    // org.json getters throw JSONException to the caller, and the text "null" as Message is shown
    // as SUCCESS.
    public static void setMessageForCompanion(String data) throws JSONException
    {
        JSONObject tempobject=new JSONObject(data);
        if(tempobject.getString("Message").equals("null")){
            CompaninoUI.message="SUCCESS";
        }
        else{
            CompaninoUI.message=tempobject.getString("Message");
        }
        CompaninoUI.status=tempobject.getBoolean("Success");
    }
    public SimpleHttpResponse sendMessageToSmartRecorder(HttpRequest request) throws JSONException
    {
        // The raw request body is decoded as UTF-8 and must hold the JSON object that
        // setMessageForCompanion expects; a parse error propagates as JSONException.
        byte[] datas=request.data();
        String data=new String(datas, StandardCharsets.UTF_8);
        setMessageForCompanion(data);
        return new SimpleHttpResponse("Received");
    }
    
    // Maps each window id to its title; after updateIdOfPage the value holds the new title, a
    // marker and a separator followed by the older stored value.
    static TreeMap<String, String> mapoftitle=new TreeMap<>();
    // Scratch list rebuilt by each getPageTitleIndex call; it holds ids whose stored title matches
    // the requested title, in idarray order.
    static ArrayList<String> temparray=new ArrayList<String>();
    // Ordered list of window ids known to the window-tracking handlers; launchBrowser clears it
    // and setIdOfPage and updateIdOfPage add to it.
    static ArrayList<String> idarray=new ArrayList<>();

    // Records of the form id, separator, title, separator, index. Every record written in this
    // class has all three parts, which the splits below rely on when they read parts 0 to 2.
    static ArrayList<String> abscondedmapdata=new ArrayList<>();
    // Answers with the index of a window among windows sharing its title. A stored record for this
    // exact id and title wins; otherwise the index is the id's position among known ids whose
    // stored title matches, and an unknown id gets 0.
    public SimpleHttpResponse getPageTitleIndex(HttpRequest request) throws UnsupportedEncodingException
    {
        // Replaced on each call so keys collected by earlier requests do not affect this answer.
        temparray=new ArrayList<String>();
        String title="";
        try
        {
            // If decoding fails (a malformed percent sequence, or a missing title making
            // URLDecoder throw), the raw parameter is used instead, which may be null.
            title=URLDecoder.decode(request.getParameter("title"), "UTF-8");
        }catch(Exception e)
        {
            title=request.getParameter("title");
        }
        String id=request.getParameter("id");
        System.out.println("Title "+title+" ID "+id);
        // First pass: a record with both the same id and the same title returns its stored index
        // directly, without looking at idarray.
        for(String adata: abscondedmapdata)
        {
            String[] spliteddata_t=adata.split(" OPKEYSEPARATOR ");
            String aid_t=spliteddata_t[0];
            String atitle_t=spliteddata_t[1];
            String aindex_t=spliteddata_t[2];
            if(aid_t.equals(id)&&atitle_t.equals(title))
            {
                System.out.println("*********************NEW INDEX "+aindex_t);
                return new SimpleHttpResponse(aindex_t);
            }
        }

        
        //Check if id already exists
            if(idarray.contains(id))
            {
                System.out.println("Keyset contains Id "+id);

                // Each known id whose stored title, with the marker removed, equals the requested
                // title is collected; ids stored as null or as the text "null" are skipped.
                for(String key:idarray)
                {
                    String pagetitle=mapoftitle.get(key);
                    if(pagetitle==null||pagetitle.isEmpty())
                    {
                    }
                    else{
                        // A value holding the separator also carries earlier titles. For example
                        // Login+marker, separator, Home splits into Login+marker and Home;
                        // removing the marker leaves Login and Home, so a request titled Home
                        // collects this id.
                        if(pagetitle.contains(" OPKEYNEONSEPARATOR "))
                        {
                            String[] titlearray=pagetitle.split(" OPKEYNEONSEPARATOR ");
                            for(String tarr: titlearray)
                            {
                                if((tarr.replaceAll("OPKEY_ABSCONDED_TITLE",""    )).equals(title))
                                {
                                    System.out.println("Title is equal "+tarr+" Key is "+key);
                                    if(key!=null&&!key.equals("null")){
                                        temparray.add(key);
                                        // Stops at the first matching part so an id whose history
                                        // repeats the title is collected only once.
                                        break;
                                    }
                                }
                                
                            }
                        }
                        else{
                            if((pagetitle.replaceAll("OPKEY_ABSCONDED_TITLE",""    )).equals(title))
                            {
                                System.out.println("Title is equal "+pagetitle+" Key is "+key);
                                if(key!=null&&!key.equals("null"))
                                {
                                    temparray.add(key);
                                }
                            }
                        }

                    }
                }
                for(String key:temparray)
                {
                    System.out.println("Keys are "+key);
                }
                // The position of the requested id in the collected list is the answer. For
                // example, with known ids [a, b], both stored as Home, a request for b titled Home
                // returns 1; an id that did not match returns 0.
                int index=temparray.indexOf(id);
                if(index==-1)
                    index=0;
                System.out.println("INDEX IS "+String.valueOf(index));
                return new SimpleHttpResponse(String.valueOf(index));
            }
            else{
                return new SimpleHttpResponse("0");
            }
        
    }
    // Id handed over by updateIdOfPage and consumed by setIdOfPage, then cleared;
    // removeAbscondedId and launchBrowser also clear it.
    public static String lastabscondeid=null;
    private static ArrayList<String> allabscondedid=new ArrayList<String>();
    // Time when updateIdOfPage last ran; setIdOfPage compares it with winopentime.
    private static long abscondtime=0;
    // Time stamped by setTimeForWindowOpened and by handleDynamicTitle; setIdOfPage reuses a
    // pending id only while winopentime minus abscondtime is below timeout.
    private static long winopentime=0;
    // Time of the last setIdOfPage or handleDynamicTitle call, used by the debounce in
    // setIdOfPage; it starts at class load time.
    private static long currentsetidtime=System.currentTimeMillis();
    private static String abscondedidaftertitlechange=null;
    

    private static String lasttitleofsetid=null;
    // Window id last reported by setFocusedWindowID; starts empty and is never set to null there.
    private static String currentfocusedwindowid="";
    // Set only when setIdOfPage adds a new id; getCurrentWindowID returns it and it starts as
    // null.
    private static String currentidofpage=null;
    private static String browserisieorfirefox="false";
    // Window in milliseconds for reusing a pending id; setSyncTime switches it between 2000 and
    // 6000 and launchBrowser resets it to 2000.
    private static int timeout=2000;
    // Reads recorderstype.txt under the config folder and joins its lines with no separator
    // between them; a missing or unreadable file is printed and yields whatever was read so far,
    // possibly an empty body.
    public static SimpleHttpResponse getRecorderTypeOptions(HttpRequest request)
    {
        StringBuffer sb=new StringBuffer();
        File file=new File(Dashboard.basepath+File.separator+"config"+File.separator+"recorderstype.txt");
        try
        {
            BufferedReader br=new BufferedReader(new FileReader(file));
            String data="";
            while((data=br.readLine())!=null)
            {
                sb.append(data);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return new SimpleHttpResponse(sb.toString());

    }

    // Same file read as getRecorderTypeOptions, but the text passes through
    // Utils.escapeDoubleQuotesAndBackSlashes so it can sit inside the quoted callback argument.
    public static SimpleHttpResponse getRecorderTypeOptionsForSAAS(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        StringBuffer sb=new StringBuffer();
        File file=new File(Dashboard.basepath+File.separator+"config"+File.separator+"recorderstype.txt");
        try
        {
            BufferedReader br=new BufferedReader(new FileReader(file));
            String data="";
            while((data=br.readLine())!=null)
            {
                sb.append(data);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result=Utils.escapeDoubleQuotesAndBackSlashes(sb.toString());
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                : "" + result);

    }
    //****************Recording	Mode****************
    public static String recordingmode="NORMAL";
    
    
    // The mode parameter must be present. Removing " Recording" and uppercasing turns a value such
    // as "Normal Recording" into NORMAL, which is stored and answered by getRecordingMode.
    public static SimpleHttpResponse setRecorderMode(HttpRequest request)
    {
        String mode=request.getParameter("mode");
        mode=mode.replaceAll(" Recording","");
        mode=mode.toUpperCase();
        recordingmode=mode;
        // Only the two named modes rebuild the context menu; the first adds one extra menu after
        // the general, action, get and verify menus, and any other mode leaves the menu as it was.
        if(mode.equals("SALESFORCE"))
        {
            ContextMenuUI.contextMenu.getItems().clear();
            ContextMenuUI.contextMenu.getItems().addAll(ContextMenuUI.generalmenu,ContextMenuUI.actionmenu,ContextMenuUI.getmenu,ContextMenuUI.verifymenu,ContextMenuUI.salesforcemenu);
        }
        else if(mode.equals("NORMAL"))
        {
            ContextMenuUI.contextMenu.getItems().clear();
            ContextMenuUI.contextMenu.getItems().addAll(ContextMenuUI.generalmenu,ContextMenuUI.actionmenu,ContextMenuUI.getmenu,ContextMenuUI.verifymenu);
        }
        System.out.println("********Recorder Mode Selected "+mode);
        return new SimpleHttpResponse("");
    }
    //************************REGION TITAN NEON ABSCONDING CHECKENL********************
    public SimpleHttpResponse displayMessage(HttpRequest request)
    {
        
        // Only prints the msg parameter to standard output; the body is always empty.
        String msg =request.getParameter("msg");
        System.out.println("Message is "+msg);
        return new SimpleHttpResponse("");
    }
    //************Set ID and Index map to ADD new ID and Index in a particular position in the MAP
    public SimpleHttpResponse setIdOfPage(HttpRequest request) throws UnsupportedEncodingException
    {
        // Returns the pending id when updateIdOfPage ran shortly before the window-open stamp,
        // otherwise records this id if it is new and returns NF. Calls arriving too soon after the
        // previous one are ignored and get an empty body.
        String id=request.getParameter("id");
        String title="";
        try
        {
            title=URLDecoder.decode(request.getParameter("title"), "UTF-8");
        }catch(Exception e)
        {
            title=request.getParameter("title");
        }
        // browsersync must be present, since equals is called on it; a missing parameter throws
        // NullPointerException.
        String browsersync=request.getParameter("browsersync");
        if(browsersync.equals("true"))
        {
            
        }
        System.out.println("Adding title "+title+" id "+id);
        
        // currentsetidtime starts at class load time and is only ever set to the current time, so
        // the zero branch applies only if something else sets it to 0.
        if(currentsetidtime==0)
            currentsetidtime=System.currentTimeMillis();
        else
        {
            // Ignore repeated calls within 1.2 seconds
            if(System.currentTimeMillis()-currentsetidtime<1200)
            {
                // The stamp is moved forward even when the call is ignored. For calls at 0, 1000
                // and 2100 ms, the second is 1000 ms after the first and the third is 1100 ms
                // after the second, so both are ignored; a steady stream of close calls keeps
                // being dropped.
                currentsetidtime=System.currentTimeMillis();
                System.out.println("Ignoring Call Back Setidofpage");
                return new SimpleHttpResponse("");
            }
        }
        currentsetidtime=System.currentTimeMillis();

        
        System.out.println("ID IS "+id+" Title Is "+title);

        // Pending-id path: updateIdOfPage stored a value under lastabscondeid, so title1 below is
        // not null.
        if(lastabscondeid!=null)
        {
            String title1=mapoftitle.get(lastabscondeid);
            System.out.println("**********Tile "+title1);
            System.out.println("Time taken "+(winopentime-abscondtime));
            // A window-open stamp older than the abscond stamp gives a negative difference, which
            // also passes this test.
            if(winopentime-abscondtime<timeout)
            {
                //CHECK HERE IF USE ALREADY ASSIGN ID
                if(title.equals(title1.replaceAll("OPKEY_ABSCONDED_TITLE","" )))
                {
                    // When the new title equals the pending id's stored value with the marker
                    // removed, the focused window's id is recorded and the pending id is returned
                    // with no index record added.
                    if(!idarray.contains(currentfocusedwindowid))
                    {
                        idarray.add(currentfocusedwindowid);
                    }
                    mapoftitle.put(lastabscondeid, title);
                    String retid=lastabscondeid;
                    System.out.println("***********************************************************");
                    System.out.println("USE ALREADY ASSIGN ID "+lastabscondeid);
                    System.out.println("***********************************************************");
                    lastabscondeid=null;
                    return new SimpleHttpResponse(retid);
                }
                

                // Otherwise the pending id is kept for this window: it joins the known ids and its
                // stored title is replaced by the plain new title, dropping the marker and
                // history.
                if(!(idarray.contains(lastabscondeid)))
                {
                    idarray.add(lastabscondeid);
                }
                

                mapoftitle.put(lastabscondeid, title);
                // An index record is added only when none exists yet for this id and title, so
                // repeat calls do not duplicate records.
                boolean canrun=true;
                ArrayList<Integer> allindexes_new=new ArrayList<>();
                for(String adata: abscondedmapdata)
                {
                    String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                    String aid=spliteddata[0];
                    String atitle=spliteddata[1];
                    if(aid.equals(lastabscondeid)&&atitle.equals(title))
                    {
                        canrun=false;
                        break;
                    }
                }

                // The new index is one above the highest index among records with the same title
                // but a different id, skipping records whose id is the error marker; with no such
                // record it is 0.
                if(canrun)
                {
                    for(String adata: abscondedmapdata)
                    {
                        String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                        String aid=spliteddata[0];
                        String atitle=spliteddata[1];
                        String aindex=spliteddata[2];
                        if(!(aid.equals(lastabscondeid)))
                        {
                            //Same title with different hash id
                            //add to array list and fetch highst index
                            //last index is the max index
                            if(!aid.equals("OPKEY_ERROR"))
                            if(atitle.equals(title))
                                allindexes_new.add(Integer.valueOf(aindex));
                        }
        
                    }
                    int index=0;
                    if(allindexes_new.size()>0)
                    {
                
                        Collections.sort(allindexes_new);
                        // For example, records for ids a and b titled Home with indexes 0 and 3
                        // give the pending id index 4; sorting puts the largest index last.
                        index=allindexes_new.get(allindexes_new.size()-1)+1;
                        
                    }
                    //Create custom object
                    String abscondeddata=lastabscondeid+" OPKEYSEPARATOR "+title+" OPKEYSEPARATOR "+index;
                    abscondedmapdata.add(abscondeddata);
                }
               
                // The pending id is consumed here, so a later setIdOfPage uses the normal new-id
                // path unless updateIdOfPage runs again.
                String retid=lastabscondeid;
                lastabscondeid=null;
                lastaddedid=retid;
                System.out.println("Latest id Neon "+retid);
                return new SimpleHttpResponse(retid);
    
            }

        }
        // Reached when the pending id exists but the open stamp fell outside timeout: only the
        // marker is removed from its stored value, keeping the separator and older title, and the
        // pending id is dropped.
        if(lastabscondeid!=null)
        {
            String abscondedtitle_test=mapoftitle.get(lastabscondeid);
            System.out.println("***********************************************************************\n\n");
            System.out.println("OLD TITLE "+abscondedtitle_test);
            mapoftitle.put(lastabscondeid, abscondedtitle_test.replaceAll("OPKEY_ABSCONDED_TITLE",""));
            System.out.println("NEW TITLE "+mapoftitle.get(lastabscondeid));
            System.out.println("***********************************************************************\n\n");
            lastabscondeid=null;
        }
        //CASE 2 HERE SETTING A NEW ID
        if(!(idarray.contains(id)))
        {
            // New-id path: an unknown id becomes the current page id, joins the known ids, gets
            // its title stored and gets an index record as in the pending path. A known id changes
            // nothing, and both cases answer NF.
            lastaddedid=id;
            currentidofpage=id;
            idarray.add(id);
            System.out.println("Ignoring absconding and adding new id "+id);
            mapoftitle.put(id, title);
            boolean canrun=true;
            ArrayList<Integer> allindexes_new=new ArrayList<>();
            for(String adata: abscondedmapdata)
            {
                String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                String aid=spliteddata[0];
                String atitle=spliteddata[1];
                if(aid.equals(id)&&atitle.equals(title))
                {
                    canrun=false;
                    break;
                }
            }

            if(canrun)
            {
                for(String adata: abscondedmapdata)
                {
                    String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                    String aid=spliteddata[0];
                    String atitle=spliteddata[1];
                    String aindex=spliteddata[2];
                    if(!(aid.equals(id)))
                    {
                        //Same title with different hash id
                        //add to array list and fetch highst index
                        //last index is the max index
                        if(!aid.equals("OPKEY_ERROR"))
                        if(atitle.equals(title))
                            allindexes_new.add(Integer.valueOf(aindex));
                    }
        
                }
                int index=0;
                if(allindexes_new.size()>0)
                {
            
                    Collections.sort(allindexes_new);
                    index=allindexes_new.get(allindexes_new.size()-1)+1;
                    
                }
                //Create custom object
                String abscondeddata=id+" OPKEYSEPARATOR "+title+" OPKEYSEPARATOR "+index;
                System.out.println("Adding data "+abscondeddata);
                abscondedmapdata.add(abscondeddata);
            }
        }

        
        //Use in Company ui to detect
        return new SimpleHttpResponse("NF");
    }
    private static boolean isapicalled=false;
    // Chooses the reuse window for setIdOfPage from the url parameter: a host written as four
    // dot-separated numbers gives 2000 ms, anything else 6000 ms.
    public static SimpleHttpResponse setSyncTime(HttpRequest request)
    {
        String url=request.getParameter("url");
        System.out.println("**Syncing time "+url);
        try
        {
            // A missing url makes matcher throw NullPointerException, which the catch below
            // prints, leaving timeout unchanged.
            Pattern pat=Pattern.compile("[0-9]+[.][0-9]+[.][0-9]+[.][0-9]+");
            Matcher mat=pat.matcher(url);
            boolean found=false;
            while(mat.find())
            {
                System.out.println(" ********Neopn IP Matches Found");
                isapicalled=true;
                found=true;
            }
            if(found)
            {
                timeout=2000;
            }
            else
            {
                timeout=6000;
            }
            System.out.println("*********Current Time Out Set "+timeout);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return new SimpleHttpResponse("");
    }
    //******************** Handling WINDOW ID for Absconded ID at Stoppage******************************
    public static SimpleHttpResponse setFocusedWindowID(HttpRequest request)
    {
        // Unlike the other window handlers, the title is used as received, without URL decoding.
        String id=request.getParameter("id");
        String title=request.getParameter("title");

        // A missing id, the text "null" or the error marker id is ignored, so
        // currentfocusedwindowid only ever holds a usable id.
        if(id==null)
            return new SimpleHttpResponse("");
        if(id.equals("null"))
            return new SimpleHttpResponse("");
        if(id.equals("OPKEY_ERROR"))
            return new SimpleHttpResponse("");
        System.out.println("Window ID FOR FOCUSED WINDOW IS SET "+id);
        currentfocusedwindowid=id;
        

        // Adds an index record for this id and title unless one exists, numbering it one above the
        // highest index of other ids with the same title, as in setIdOfPage.
        boolean canrun=true;
        ArrayList<Integer> allindexes_new=new ArrayList<>();
        for(String adata: abscondedmapdata)
        {
            String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
            String aid=spliteddata[0];
            String atitle=spliteddata[1];
            if(aid.equals(id)&&atitle.equals(title))
            {
                canrun=false;
                break;
            }
        }

        if(canrun)
        {
            for(String adata: abscondedmapdata)
            {
                String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                String aid=spliteddata[0];
                String atitle=spliteddata[1];
                String aindex=spliteddata[2];
                if(!(aid.equals(id)))
                {
                    //Same title with different hash id
                    //add to array list and fetch highst index
                    //last index is the max index
                    if(!aid.equals("OPKEY_ERROR"))
                    if(atitle.equals(title))
                        allindexes_new.add(Integer.valueOf(aindex));
                }
    
            }
            int index=0;
            if(allindexes_new.size()>0)
            {
        
                Collections.sort(allindexes_new);
                index=allindexes_new.get(allindexes_new.size()-1)+1;
                
            }
            //Create custom object
            String abscondeddata=id+" OPKEYSEPARATOR "+title+" OPKEYSEPARATOR "+index;
            System.out.println("Set Focus is Adding data "+abscondeddata);
            abscondedmapdata.add(abscondeddata);
        }
       
        return new SimpleHttpResponse("");
    }
    public static SimpleHttpResponse getFocusedWindowID(HttpRequest request)
    {
        // currentfocusedwindowid starts as an empty string and setFocusedWindowID never stores
        // null, so in practice the stored id or an empty body is returned.
        System.out.println("Current Focused Window ID "+currentfocusedwindowid);
        if(currentfocusedwindowid==null)
            return new SimpleHttpResponse("");
        else
            return new SimpleHttpResponse(currentfocusedwindowid);
    }

    public static SimpleHttpResponse getCurrentWindowID(HttpRequest request)
    {
        System.out.println("Current Window ID "+currentfocusedwindowid);
        // Answers with the id stored by setIdOfPage's new-id path, not the focused window id that
        // is printed.
        return new SimpleHttpResponse(currentidofpage);
    }
    // When the page's id equals the focused window id, records its new title with an index, stamps
    // both currentsetidtime and winopentime, and returns the focused id; for any other id it
    // returns the id unchanged with no state change.
    public static SimpleHttpResponse handleDynamicTitle(HttpRequest request) throws UnsupportedEncodingException
    {
        String title="";
        try
        {
            title=URLDecoder.decode(request.getParameter("title"), "UTF-8");
        }catch(Exception e)
        {
            title=request.getParameter("title");
        }
        String id=request.getParameter("id");

        if(id.equals(currentfocusedwindowid))
        {
            // browsersync must be present here too; equals on a missing value throws
            // NullPointerException.
            String browsersync=request.getParameter("browsersync");
            if(browsersync.equals("true"))
            {
            }
            System.out.println("Called dynamic title handling "+title+" id "+lastaddedid);
            boolean canrun=true;
            ArrayList<Integer> allindexes_new=new ArrayList<>();
            for(String adata: abscondedmapdata)
            {
                String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                String aid=spliteddata[0];
                String atitle=spliteddata[1];
                if(aid.equals(currentfocusedwindowid)&&atitle.equals(title))
                {
                    canrun=false;
                    break;
                }
            }

            if(canrun)
            {
                for(String adata: abscondedmapdata)
                {
                    String[] spliteddata=adata.split(" OPKEYSEPARATOR ");
                    String aid=spliteddata[0];
                    String atitle=spliteddata[1];
                    String aindex=spliteddata[2];
                    if(!(aid.equals(currentfocusedwindowid)))
                    {
                        //Same title with different hash id
                        //add to array list and fetch highst index
                        //last index is the max index
                        if(!aid.equals("OPKEY_ERROR"))
                        if(atitle.equals(title))
                            allindexes_new.add(Integer.valueOf(aindex));
                    }
        
                }
                int index=0;
                if(allindexes_new.size()>0)
                {
            
                    Collections.sort(allindexes_new);
                    index=allindexes_new.get(allindexes_new.size()-1)+1;
                    
                }
                //Create custom object
                String abscondeddata=currentfocusedwindowid+" OPKEYSEPARATOR "+title+" OPKEYSEPARATOR "+index;
                abscondedmapdata.add(abscondeddata);
            }
            
            // Overwrites any marker or history stored for this id with the plain new title.
            mapoftitle.put(currentfocusedwindowid, title);
            lasttitleofsetid=title;
            // Stamping currentsetidtime makes a setIdOfPage call within 1200 ms count as a repeat
            // and be ignored, and winopentime feeds the reuse check there.
            currentsetidtime=System.currentTimeMillis();
            winopentime=currentsetidtime;
            return new SimpleHttpResponse(currentfocusedwindowid);
        }
        else
        {
            return new SimpleHttpResponse(id);
        }
        

    }
    public SimpleHttpResponse setTimeForWindowOpened(HttpRequest request)
    {
        // Marks the moment a window opened; setIdOfPage subtracts abscondtime from this to decide
        // whether to reuse the pending id.
        winopentime=System.currentTimeMillis();
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse removeAbscondedId(HttpRequest request)
    {
        // Drops the pending id so the next setIdOfPage takes the new-id path.
        lastabscondeid=null;
        return new SimpleHttpResponse("");
    }
    private static boolean requirerefresh=false;
    // One-shot flag: set here and consumed by the next getRefreshValue call.
    public SimpleHttpResponse setRefreshValue(HttpRequest request)
    {
        System.out.println("Refresh Value is updated");
        requirerefresh=true;
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse getRefreshValue(HttpRequest request)
    {
        System.out.println("Sent Refresh Value");
        // The flag is read and cleared in one call, so only the first poll after setRefreshValue
        // gets true.
        boolean retvalue=requirerefresh;
        requirerefresh=false;
        
        if(retvalue)
        {
            return new SimpleHttpResponse("true");
        }
        else
        return new SimpleHttpResponse("false");
    }
    // Marks id as the pending id for setIdOfPage, stamps abscondtime and prefixes the stored title
    // history. For example, with Home stored for w1, a call titled Login stores Login+marker,
    // separator, Home.
    public SimpleHttpResponse updateIdOfPage(HttpRequest request) throws UnsupportedEncodingException
    {
        String id=request.getParameter("id");

        String title="";
        try
        {
            title=URLDecoder.decode(request.getParameter("title"), "UTF-8");
        }catch(Exception e)
        {
            title=request.getParameter("title");
        }

        String browsersync=request.getParameter("browsersync");
        if(browsersync.equals("true"))
        {
        }

        System.out.println("Absconded ID IS "+id+" Title Is "+title);
        
        // abscondtime is compared with winopentime in setIdOfPage; the pending id is reused only
        // if the window-open stamp comes less than timeout later.
        abscondtime=System.currentTimeMillis();
        
        lastabscondeid=id;
        abscondedidaftertitlechange=id;
        
        String title1=mapoftitle.get(id);
        // If the id had no stored title, the text null is appended after the separator.
        mapoftitle.put(id, title+"OPKEY_ABSCONDED_TITLE OPKEYNEONSEPARATOR "+title1);
        
        return new SimpleHttpResponse("");
    }
    //************************END REGION TITAN NEON ABSCONDING CHECKENL********************
    
    public static boolean is32bitIE=false;
    //Salesforce Recording
    private static boolean isSalesForceRecordingStarted=true;
    // Request from the last launchAndRecord call, kept in a static field so other code can reach
    // it.
    public static HttpRequest globalRequestFromClient=null;
    // Single-slot command mailbox: setCommandforSaas or startNativeRecording fills it and
    // getSAASCommand hands it out once; a second set before a read replaces the first.
    public static String saascommand=null;
    // Base64 image handed out once by getObjectSnapshot, which then clears it.
    public static String orimage=null;
    
    public SimpleHttpResponse setCommandforSaas(HttpRequest request) throws Exception {
        String command = request.getParameter("command");
        saascommand=command;
        return new SimpleHttpResponse("DONE");
    }
    
    public SimpleHttpResponse getSAASCommand(HttpRequest request) throws Exception {
           // When a command is waiting, it is returned once, wrapped in the callback when one is
           // given, and cleared.
           String callback = request.getParameter("callback");
           if(saascommand!=null)
           {
             String result =saascommand;
             saascommand=null;
             return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                 : result);
           }
          
           return new SimpleHttpResponse("");
    }
    // Cleared by stopInjectionforOracle; nothing in this class sets it back to true.
    public static boolean caninject=true;
    public SimpleHttpResponse stopInjectionforOracle(HttpRequest request) throws Exception {
        caninject=false;
        return new SimpleHttpResponse("");
    }
    // One-shot step slot read by getRecordedSteps and getRecordedStepsForOpkey, which clear it
    // after use; setMobileSteps fills it.
    public static String step=null;
    
    public SimpleHttpResponse startSnaphot(HttpRequest request)
    {
        ORSnapshot.startSnapshot();
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse setSpyDataForDesktopRecorder(HttpRequest request)
    {
        // Replaces any value not yet read; the next reader consumes it.
        String spydata=request.getParameter("element");
        Driver.spydata=spydata;
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse getSpyDataForDesktopRecorder(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        // Returns and clears the spy data; if getLastIdentifiedElement consumed it first, this
        // answers with an empty body.
        if(spydata!=null)
        {
            String retdata=spydata;
            spydata=null;
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + retdata + "\")" : retdata);
        }
        else
            return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse getObjectSnapshot(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        if(orimage!=null)
        {
            String image = orimage;
            orimage=null;
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + image + "\")"
                    : image);
        }
        else
            return new SimpleHttpResponse("");
    }
    // Starts a new thread per launch. launchBrowser resets both flags before calling this; the
    // thread checks them once a second and, once both are set, schedules the companion stage to
    // show on the JavaFX thread and ends.
    private static void launchDiv()
    {
        Thread divthread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Wait until both the recording and spy APIs have been hit, then show the companion window
                while(true)
                {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(recordingapistarted&&spyapistarted)
                    {
                        Platform.runLater(new Runnable() {
                            
                            @Override
                            public void run() {
                                try
                                {
                                    // Errors from showing the stage are swallowed, so a stage that
                                    // is not ready yet simply stays hidden.
                                    CompaninoUI.mainstage.show();
                                }catch(Exception e)
                                {
                                    
                                }
                            }
                        });   
                        break;
                    }
                }
                
            }
        });
        divthread.start();
    }

    // Resets the window-tracking state and step counters, resolves the browser executable,
    // launches it through launch and starts the companion watcher. An unknown browser name answers
    // with an error message and launches nothing.
    public SimpleHttpResponse launchBrowser(HttpRequest request) throws Exception {
        // Resetting both flags first means the companion window waits for polling from this new
        // browser rather than a previous one.
        recordingapistarted=false;
        spyapistarted=false;
        String browser = request.getParameter("browser");
        String callback = request.getParameter("callback");
        String result =  "";
        BrowserType bt = BrowserLauncher.getBrowserConf(browser);
        if (bt != null) {
            //Managing ids for Multiple Tabs
            idarray.clear();
            mapoftitle.clear();
            lastabscondeid=null;
            abscondedmapdata.clear();
            timeout=2000;

            isapicalled=false;
            
            RecorderParser.continueselectwindow=true;
            RecorderParser.countofstep=0;
            String browserpath=bt.path();
            // On Windows, for each browser family matched by name, a configured executable that
            // does not exist is replaced by the usual install under Program Files, then under
            // Program Files (x86); if neither exists the configured path is kept.
            if(Utils.isWindows()){
                if(bt.name().contains("firefox")){
                    String systemdrive = System.getenv("SystemDrive");
                    File path=new File(bt.path());
                    if(!path.exists()){
                        String path1=systemdrive+File.separator+"Program Files"+File.separator+"Mozilla Firefox"+File.separator+"firefox.exe";
                        boolean fpath=new File(path1).exists();
                        if(fpath){
                            browserpath=path1;
                        }
                        else{
                            String path2=systemdrive+File.separator+"Program Files (x86)"+File.separator+"Mozilla Firefox"+File.separator+"firefox.exe";
                            boolean fpath2=new File(path2).exists();
                            if(fpath2)
                                browserpath=path2;	
                        }        				
                    }
                }
                if(bt.name().toUpperCase().contains("IE")){
                    String systemdrive = System.getenv("SystemDrive");
                    File path=new File(bt.path());
                    if(!path.exists()){
                        String path1=systemdrive+File.separator+"Program Files"+File.separator+"Internet Explorer"+File.separator+"iexplore.exe";
                        boolean fpath=new File(path1).exists();
                        if(fpath){
                            browserpath=path1;
                        }
                        else{
                            String path2=systemdrive+File.separator+"Program Files (x86)"+File.separator+"Internet Explorer"+File.separator+"iexplore.exe";
                            boolean fpath2=new File(path2).exists();
                            if(fpath2)
                                browserpath=path2;	
                        }        				
                    }
                }
                if(bt.name().toUpperCase().contains("CHROME")){
                    String systemdrive = System.getenv("SystemDrive");
                    File path=new File(bt.path());
                    if(!path.exists()){
                        String path1=systemdrive+File.separator+"Program Files"+File.separator+"Google"+File.separator+"Chrome"+File.separator+"Application"+File.separator+"chrome.exe";
                        boolean fpath=new File(path1).exists();
                        if(fpath){
                            browserpath=path1;
                        }
                        else{
                            String path2=systemdrive+File.separator+"Program Files (x86)"+File.separator+"Google"+File.separator+"Chrome"+File.separator+"Application"+File.separator+"chrome.exe";
                            boolean fpath2=new File(path2).exists();
                            if(fpath2)
                                browserpath=path2;	
                        }        				
                    }
                }
            }
            
            // For the browser named exactly ie, a configured path containing the Program Files
            // (x86) placeholder marks it as 32-bit in is32bitIE.
            if(bt.name().equals("ie"))
            {
                if(bt.path().contains("$ProgramFiles (x86)"))
                {
                    System.out.println("*********************32 BIT ie Found");
                    is32bitIE=true;
                }
                else{
                    System.out.println("*********************64 BIT ie Found");
                    is32bitIE=false;
                }
                System.out.println("****************Browser Path "+bt.path());
                
            }
            // The resolved path is launched, while processName, options and proxy use come from
            // the browser configuration unchanged.
            launch(browserpath,bt.processName(), bt.options(), bt.useSystemProxy(), request);
            result = "Success: Browser is getting started.";
            // The companion watcher starts only after a successful launch call; the error branch
            // below starts none.
            launchDiv();
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                : result);
        } else {
            result = "Error: Playback session not started. Verify that proxy is set on the browser.";
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                : result);
        }
    }

    
    public SimpleHttpResponse getBrowsersList(HttpRequest request) throws Exception {
        List<String> bl = BrowserLauncher.getBrowsersList();
        String callback = request.getParameter("callback");
        String result = Utils.escapeDoubleQuotesAndBackSlashes(Utils.toJSON(bl.toArray(new String[bl.size()])));
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : result);
    }
    
    // Launches a desktop application for native recording; the path parameter arrives with plus
    // and minus signs spelled as the two placeholder words replaced below.
    public SimpleHttpResponse startNativeRecording(HttpRequest request) throws Exception {
        String callback = request.getParameter("callback");
        String path=request.getParameter("path");
        if(path!=null)
            path=path.replaceAll("OPKEYPLUS","\\+").replaceAll("OPKEYMINUS", "\\-");
        if(path!=null&&!path.isEmpty())
        {
            File pathfile= new File(path);
            // A path that does not exist waits 2 s, queues stoprecording for the getSAASCommand
            // poller, and shows a Swing dialog that blocks this request until dismissed before
            // answering with an empty body.
            if(!pathfile.exists()){
                Thread.sleep(2000);
                saascommand="stoprecording";
                JOptionPane.showMessageDialog(null, "Path doesnot exist "+path);        		
                return new SimpleHttpResponse("");
                
            }
           
        }
        else
            path="";
        // Paths ending in .jar or .jnlp, in any letter case, are started directly with java -jar,
        // and the process is kept on Dashboard so kill can destroy it.
        if(path.toLowerCase().endsWith(".jar")||path.toLowerCase().endsWith(".jnlp")){
            if(!isrecordingfromopkeydesktop)
            {
                
                try {
                    ProcessBuilder pb= new ProcessBuilder(Configuration.getUserDataDir()+"\\bin\\winresize.exe","resize");        
                    pb.start();
                } catch (Exception e1) {
                }
                
            }
           
            //Java App Specific Opener
            javaappapath=path;
            String[] cmd={"java","-jar",path};
            ProcessBuilder pbapp = new ProcessBuilder(cmd);
            Dashboard.nativerecorder=pbapp.start();
            String result = "NativeRecorderOpened";
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                        : result);
        }
        else
        {   
            // Any other path, including an empty one, is handed to the native recorder executable,
            // but only on Windows; elsewhere nothing is started yet the same success text is
            // returned.
            if(new Driver().isWindows())
            {
                if(!isrecordingfromopkeydesktop)
                {
                    
                    try {
                        ProcessBuilder pb= new ProcessBuilder(Configuration.getUserDataDir()+"\\bin\\winresize.exe","resize");        
                        pb.start();
                    } catch (Exception e1) {
                    }
                    
                }

                javaappapath=path;
                String[] cmds={Dashboard.basepath+File.separator+"extlib"+File.separator+"nativerecorder"+File.separator+"OpkeyNativeRecorder.exe",path};
                new ProcessBuilder(cmds).start();
            }
            String result = "NativeRecorderOpened";
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
                        : result);
        }
    }
    private static String desktopcommand;
    
    // Single-slot command mailbox: a new command replaces any unread one, and
    // getDesktopRecorderCommand returns it once.
    public SimpleHttpResponse setDesktopRecorderCommand(HttpRequest request) throws Exception {
        String command = request.getParameter("command");
        desktopcommand=command;
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse getDesktopRecorderCommand(HttpRequest request) throws Exception {
        String callback = request.getParameter("callback");
        
        if(desktopcommand!=null)
        {
            String command=desktopcommand;
            desktopcommand=null;
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + command + "\")"
                                : command);
        }
        else
            return new SimpleHttpResponse("");
        
    }
    private String OS = null;
    // Caches os.name per instance, so each new Driver reads the property again on first use.
    public String getOsName()
    {
    if(OS == null) { OS = System.getProperty("os.name"); }
    return OS;
    }
    public boolean isWindows()
    {
    // True when os.name contains the substring Win.
    return getOsName().indexOf("Win") >= 0;
    } 


    // Answers true when the named browser's executable is found. The browser name must match a
    // configured browser; otherwise bt is null and reading its path throws.
    public SimpleHttpResponse checkbrowserexist(HttpRequest request) throws Exception {
        isrecordingfromopkeydesktop=false;
        String result = "false";
        String callback = request.getParameter("callback");
        String browser = request.getParameter("browser");
        BrowserTypesLoader.getAvailableBrowserTypes(false);
        BrowserType bt=BrowserLauncher.getBrowserConf(browser);
        if(isWindows())
        {
            // Configured paths start with a Program Files placeholder; the placeholder is replaced
            // by the value of the ProgramFiles(X86) and ProgramFiles environment variables to get
            // two candidate paths.
            String path=bt.path();
            String path2=bt.path();
            String px86 = System.getenv("ProgramFiles(X86)");
            String p64 = System.getenv("ProgramFiles");
            path=path.replaceAll("[$]ProgramFiles [(]x86[)]", "");
            path2=path2.replaceAll("[$]ProgramFiles", "");
            path=px86+path;
            path2=p64+path2;
            try
            {
                File f2 =new File(path);
                File f3 =new File(path2);
                if (f2.exists() || f3.exists()) {
                    result="true";
                }else{   
                    // If neither candidate exists, a browser whose name contains firefox is also
                    // searched in its default folder under both Program Files folders on the
                    // system drive.
                    if(bt.name().contains("firefox")){
                        System.out.println("Path is "+bt.path());
                        String systemdrive = System.getenv("SystemDrive");
                        File fpath=new File(bt.path());
                        if(!fpath.exists()){
                            String path1=systemdrive+File.separator+"Program Files"+File.separator+"Mozilla Firefox"+File.separator+"firefox.exe";
                            String fpath2=systemdrive+File.separator+"Program Files (x86)"+File.separator+"Mozilla Firefox"+File.separator+"firefox.exe";
                            File f1=new File(path1);
                            File fp2=new File(fpath2);
                            System.out.println("Path is "+path1+"     "+fpath2);
                            if(f1.exists() || fp2.exists()){
                                System.out.println("Path is "+path1);
                                result="true";
                            }
                       }	
                    }
                }
            }catch(Exception e)
            {

            }
        }
        else
        {
            // On other operating systems no check is made and the answer is always true.
            result="true";
        }
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
            : result);
    }


    // Reads a file named relative to the base directory and returns it escaped for the quoted
    // callback argument; a path that resolves outside that directory throws IOException before
    // anything is read.
    public SimpleHttpResponse getFileContents(HttpRequest request) throws Exception {
        String requestPath = request.getParameter("path");
        String callback = request.getParameter("callback");
        String finalPath = Utils.concatPaths(Configuration.getBaseDir(), requestPath);
        if (!isInsideDir(Configuration.getBaseDir(), finalPath)) {
            throw new IOException("Path is outside the base directory: " + requestPath);
        }
        String contents = Utils.escapeDoubleQuotesAndBackSlashes(Utils.readFileAsString(finalPath));
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + contents + "\")"
            : contents);
    }
    
    // Canonical paths resolve .. segments and symbolic links before comparing. Path.startsWith
    // compares whole name elements, so with base /data a target /data/x passes while /data2/x does
    // not.
    public static boolean isInsideDir(String base, String path) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return target.toPath().startsWith(baseDir.toPath());
    }

    // Launches the browser type picked from the request by BrowserTypesLoader; when no type
    // matches, nothing happens.
    public void launchPreconfiguredBrowser(HttpRequest request) throws Exception {
        BrowserTypesLoader browserLoader = new BrowserTypesLoader();
        BrowserType browserType = browserLoader.getBrowserType(request);
        if (browserType != null)
            launch(browserType.path(), browserType.processName(), browserType.options(), browserType.useSystemProxy(), request);
     }

    private void launch(String browser, String browserProcessName, String browserOption, boolean useProxy, HttpRequest request) throws Exception {
        Session session = request.session();
        String startUrl = request.getParameter("startUrl");
        // A missing startUrl becomes an empty string so the encoded URL below is always complete.
        if (startUrl == null) startUrl = "";
        
        BrowserLauncher launcher = new BrowserLauncher(browser, browserProcessName, browserOption, useProxy);
        // The browser first opens Driver_start with the session id; its startUrl points to
        // Driver_initialized, which in turn carries the real start URL, encoded a second time
        // because it is nested one level deeper.
        String url = "http://" + Configuration.getCommonDomain() + "/_s_/dyn/Driver_start?opkeysid=" + session.id() + "&startUrl=" +
                 Utils.encode("http://" + Configuration.getCommonDomain() + "/_s_/dyn/Driver_initialized?startUrl=" + Utils.encode(startUrl));
        launcher.openURL(url);
        // The launcher is stored on the session so kill can find it later.
        session.setLauncher(launcher);
    }

    public void kill(HttpRequest request) {
        Session session = request.session();
        BrowserLauncher launcher = session.getLauncher();
        // Nothing is done when the session has no launcher, even if a native recorder process is
        // running.
        if (launcher != null) {
            if(Dashboard.nativerecorder!=null)
                Dashboard.nativerecorder.destroy();
            launcher.kill();
            if(useSystemProxy)
                disableIEProxy(request);
        }
    }

    
    public HttpResponse start(HttpRequest request) {
        Session session = request.session();
        // A fresh ScriptRunner replaces any earlier one before playback starts, so later setStep,
        // setBrowserJS and doneStep calls act on it.
        session.setScriptRunner(new ScriptRunner());
        return new Player().autoJava(request);

    }
    

    public void restart(HttpRequest request) {
        Session session = request.session();
        // Unlike start, this only resets the runner and marks the session playing and ready; it
        // returns no page.
        session.setScriptRunner(new ScriptRunner());
        session.setIsPlaying(true);
        session.setIsReadyForDriver(true);
    }

    // Marks the session playing and ready, then serves spr/initialized.htm from the htdocs root,
    // filled with the version and the start URL whose localhost is replaced by the machine name.
    public HttpResponse initialized(HttpRequest request) {
        Session session = request.session();
        session.setIsPlaying(true);
        session.setIsReadyForDriver(true);
        String startUrl = request.getParameter("startUrl");
        Properties properties = new Properties();
        properties.setProperty("version", Configuration.getVersion());
        if (startUrl == null) startUrl = "";
        properties.setProperty("startUrl", Utils.replaceLocalhostWithMachineName(startUrl));
        HttpFileResponse httpFileResponse = new HttpFileResponse(Configuration.getHtdocsRoot() + "spr/initialized.htm", properties, false, true);
        HttpModifiedResponse2 response = new HttpModifiedResponse2(httpFileResponse, false, "htm");
        return response;
    }

    public HttpResponse isReady(HttpRequest request) {
        String callback = request.getParameter("callback");
        String result =  "" + request.session().isReadyForDriver();
        // The boolean is placed in the callback without quotes, unlike the string answers
        // elsewhere in this class.
        return new SimpleHttpResponse(callback != null ? callback + "(" + result + ")"
            : result);
    }

    
    public void setStep(HttpRequest request) {
        String step = request.getParameter("step");
        // Only the exact text true enables the function-name rewrite; any other value or a missing
        // parameter leaves the step as sent.
        boolean addSahi = "true".equals(request.getParameter("addSahi"));
        setStep(request, step, addSahi);
    }

    
    /**
     * Sets the browser-side JS on the session's script runner.
     * @param request HttpRequest
     */
    public void setBrowserJS(HttpRequest request) {
        Session session = request.session();
        String browserJS = request.getParameter("browserJS");
        // Requires a ScriptRunner from start or restart; without one this throws
        // NullPointerException.
        session.getScriptRunner().setBrowserJS(browserJS);
    }

    public HttpResponse getVariable(HttpRequest request) {
        String key = request.getParameter("key");
        Session session = request.session();
        String val = session.getVariable(key);
        // A variable missing from the session is answered with an empty body.
        return new SimpleHttpResponse(val != null ? val : "");
    }
    
    public HttpResponse doneStep(HttpRequest request) {
        Session session = request.session();
        String callback = request.getParameter("callback");
        ScriptRunner scriptRunner = session.getScriptRunner();
        if(scriptRunner == null)
            return new SimpleHttpResponse("error:Playback session not started. Verify that proxy is set on the browser.");
        // Counts as done when the runner reports the step finished or the runner has been stopped.
        boolean done = scriptRunner.doneStep("") || scriptRunner.isStopped();
        if (done) {
            Status status = scriptRunner.getStatus();
            String browserException = scriptRunner.getBrowserException();
            if (browserException == null) browserException = "";
            // Error and failure answers are sent as plain text even when a callback is given, so
            // callers must check the prefix before the callback form.
            if (status == Status.ERROR) return new SimpleHttpResponse("error:" + browserException);
            if (status == Status.FAILURE) return new SimpleHttpResponse("failure:" + browserException);
        }
        String result =  "" + done;
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")"
            : result);
    }

    
    // Polled for recorded browser steps; marks the browser as not driven from the desktop and
    // counts as the step-polling half of the companion start condition.
    public SimpleHttpResponse getRecordedSteps(HttpRequest request) throws JSONException {
        
        isrecordingfromopkeydesktop=false;
        recordingapistarted=true;
        
        String callback = request.getParameter("callback");
        try{
            // Enables the pivot and snapshot buttons unless killrecorder is set; UI errors, such
            // as the companion not yet existing, are swallowed.
            if(!killrecorder)
            {
            CompaninoUI.setpivotbutton.setDisable(false);
            CompaninoUI.snapshotbutton.setDisable(false);
        }
    }catch(Exception e)
    {

    }
        // While paused, the pending step is dropped and the session's new recorded steps are
        // fetched only to be discarded, so nothing recorded during the pause is delivered after
        // resuming.
        if(!canrecord)
        {
            step = null;
            RecordedSteps recordedSteps = StepWiseRecorder.recorders.get(request.session().id());
            if(recordedSteps == null)
                    return new SimpleHttpResponse("");
            recordedSteps.getNewStepsAsString();
            return new SimpleHttpResponse("");
        }
        else
        {
            SimpleHttpResponse shr;
            // A step placed in the static slot takes priority and is returned once; otherwise the
            // session's step recorder is asked for new steps.
            if(step!=null){
                String result =  Utils.escapeDoubleQuotesAndBackSlashes(step);
                step = null;
                shr = new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
            }
            else {
                shr = new StepWiseRecorder().getSteps(request);
            }
            return shr;
        }

    }
    public SimpleHttpResponse getParent(HttpRequest request) throws JSONException {
        
        String callback = request.getParameter("callback");
        String result =  StepWiseRecorder.getParentHierarchy();
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
    }
    // One-shot switch for getRecordedStepsForOpkey: when false, the next step is sent without
    // escaping, after which it returns to true.
    public static boolean replaceSlash=true;
    // All DOM entries parsed by the last getDom call, in reverse of the order received; they are
    // the same objects as in tempdomsteps.
    public static JSONArray alldomsteps;
    // Entries from the last getDom call awaiting delivery by getDomElementsForOpKey, which
    // replaces the array after sending it.
    public static JSONArray tempdomsteps;
    // Desktop-facing counterpart of getRecordedSteps: disables the pivot and snapshot buttons,
    // marks the recorder as desktop-driven and passes single steps through RecorderParser before
    // returning them.
    public SimpleHttpResponse getRecordedStepsForOpkey(HttpRequest request) throws JSONException {
        try
        {
            CompaninoUI.setpivotbutton.setDisable(true);
            CompaninoUI.snapshotbutton.setDisable(true);
        }catch(Exception e)
        {
            
        }
        recordingapistarted=true;
        
        String callback = request.getParameter("callback");
        // While paused, the session's new steps are fetched and discarded; unlike
        // getRecordedSteps, the pending static step is left in place here.
        if(!canrecord)
        {
            RecordedSteps recordedSteps = StepWiseRecorder.recorders.get(request.session().id());
            if(recordedSteps == null)
                    return new SimpleHttpResponse("");
            recordedSteps.getNewStepsAsString();
            return new SimpleHttpResponse("");
        }
        else
        {
            isrecordingfromopkeydesktop=true;
            SimpleHttpResponse shr;
            if(step!=null){
                String result = null;
                if(replaceSlash){
                    result =  Utils.escapeDoubleQuotesAndBackSlashes(step);
                }
                else{
                    result =  step;
                }
                // The switch is restored before parsing, so a single false setting affects only
                // this one step.
                replaceSlash=true;
                step = null;
                result = new RecorderParser().doParsing(result);
                shr = new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
            }
            else {
                // With no pending step, the session recorder supplies steps through its second
                // getter.
                shr = new StepWiseRecorder().getSteps2(request);
            }
            return shr;
        }
    }
    //*********************Ondesk Recorder APIS**********************//
    private static Vector<String> desktoprecordedsteps=new Vector<String>();
    // Hands out desktop-recorded steps one per call, oldest first, as a one-element list text such
    // as [step]; browser steps recorded meanwhile are fetched and discarded so they do not pile
    // up.
    public SimpleHttpResponse getNativeRecordedSteps(HttpRequest request) throws JSONException {
        String callback = request.getParameter("callback");
        if(!canrecord)
        {
            return new SimpleHttpResponse("");
        }
        else
        {
            SimpleHttpResponse shr;
            RecordedSteps recordedSteps = StepWiseRecorder.recorders.get(request.session().id());
            if(recordedSteps != null)
                    recordedSteps.getNewStepsAsString();
            ArrayList<String> alldata=new ArrayList<>();
            
            // Only the head of the queue is removed, so several queued steps need several polls.
            if(desktoprecordedsteps.size()>0)
            {
                String result =desktoprecordedsteps.get(0);
                desktoprecordedsteps.remove(0);
                alldata.add(result);
                shr = new SimpleHttpResponse(callback != null ? callback + "(\"" + alldata.toString() + "\")" : "" + alldata.toString());
            }
            else
            {
                shr = new SimpleHttpResponse("");
            }
            return shr;
        }
    }
    //*******************Ondesk Recorder APIS Ends***********************//
    public void setLastIdentifiedElement(HttpRequest request) {
        // Stores the element JSON under the session variable that getLastIdentifiedElement and
        // getSpyElementFromWebBroowser read and clear.
        Session session = request.session();
        session.setVariable("__sahi__lastIdentifiedElement", request.getParameter("element"));
        
    }
    // Stores the DOM text on the session for getDom and fills the companion's DOM table. The
    // element parameter holds comma-separated JSON objects; they are wrapped in brackets, parsed
    // as an array and shown in reverse order.
    public void setDom(HttpRequest request)
    {
        Session session=request.session();
        session.setVariable("__sahi__currentdom", request.getParameter("element"));
        ObservableList<DomData> data=FXCollections.observableArrayList();
        try
        {
            ArrayList<String> alldatas=new ArrayList<>();
            String domdata="["+request.getParameter("element")+"]";
            JSONArray arrays=new JSONArray(domdata);
            for(int i=0;i<arrays.length();i++)
            {
                JSONObject temp=arrays.getJSONObject(i);
                alldatas.add(temp.toString());
            }
            // Reversing puts the last object received at the top of the table.
            Collections.reverse(alldatas);
            for(String jsondata: alldatas)
            {
                JSONObject temp=new JSONObject(jsondata);
                // Each entry needs tagName and logicalname; a missing key throws, ending the loop,
                // and the rows built so far are still shown.
                DomData ddata=new DomData(temp.getString("tagName"), temp.getString("logicalname"));
                data.add(ddata);

            }
        }catch(JSONException e){
            
        }
        try
        {
            // UI errors are swallowed, so without a companion window this handler still stores the
            // session variable.
            CompaninoUI.domtable.refresh();
            CompaninoUI.domtable.setItems(data);
        }catch(Exception e)
        {
            
        }
    }
    public SimpleHttpResponse switchProxy(HttpRequest request)
    {
        ProxySwitcher.revertSystemProxy(true);
        return new SimpleHttpResponse("");
        
    }
    public SimpleHttpResponse killRecorder(HttpRequest request)
    {
        // Exits the JVM with status 1, so no response reaches the caller.
        System.exit(1);
        return new SimpleHttpResponse("");
    }

    // Parses the current DOM through getDom and returns its entries in the order received, with
    // property names and values normalised; an empty body means no new DOM was stored since the
    // last call.
    public SimpleHttpResponse getDomElementsForOpKey(HttpRequest request) {
        getDom(request);
        request.session();
        
        if(tempdomsteps!=null && tempdomsteps.length()>0)
        {
            JSONArray datatosendasdom=new JSONArray();
            // getDom stored entries in reverse, so walking backwards here restores the original
            // order.
            for(int i=tempdomsteps.length()-1;i>=0;i--)
            {
                try
                {
                    JSONObject domelement=tempdomsteps.getJSONObject(i);
                    if(domelement.has("sahiText"))
                    {
                        String innertext=domelement.getString("sahiText");
                        domelement.remove("sahiText");
                        domelement.put("innertext", RecorderParser.removeindex(parseAlternateProperty(innertext)));
                    }
                    // className is renamed to class; because the next block then finds class,
                    // parseAlternateProperty and removeindex run a second time on the same value.
                    if(domelement.has("className"))
                    {
                        String className=domelement.getString("className");
                        domelement.remove("className");
                        domelement.put("class", RecorderParser.removeindex(parseAlternateProperty(className)));
                    }
                    if(domelement.has("class"))
                    {
                        String className=domelement.getString("class");
                        domelement.put("class", RecorderParser.removeindex(parseAlternateProperty(className)));
                    }
                    if(domelement.has("id"))
                    {
                        String id=domelement.getString("id");
                        domelement.put("id", RecorderParser.removeindex(parseAlternateProperty(id)));
                    }
                    if(domelement.has("name"))
                    {
                        String name=domelement.getString("name");
                        domelement.put("name", RecorderParser.removeindex(parseAlternateProperty(name)));
                    }
                    if(domelement.has("sahiurl"))
                    {
                        // sahiurl is copied to url while the original sahiurl key is kept.
                        String sahiurl=domelement.getString("sahiurl");
                        domelement.put("url", RecorderParser.removeindex(parseAlternateProperty(sahiurl)));
                    }
                    if(domelement.has("href"))
                    {
                        String href=domelement.getString("href");
                        domelement.put("href", RecorderParser.removeindex(parseAlternateProperty(href)));
                    }
                    if(domelement.has("index"))
                    {
                        String index=domelement.getString("index");
                        domelement.put("index", RecorderParser.removeindex(parseAlternateProperty(index)));
                    }
                    // The entries are changed in place and are the same objects held in
                    // alldomsteps, so that array sees the renamed keys too.
                    datatosendasdom.put(tempdomsteps.getJSONObject(i));
                }catch(JSONException e)
                {

                }
            }
            // Replacing the array means the same entries are not sent again by a later call.
            tempdomsteps=new JSONArray();
            return new SimpleHttpResponse(datatosendasdom.toString());
        }else{
            return new SimpleHttpResponse("");
        }
    }
    // Parses the DOM text stored by setDom into alldomsteps and tempdomsteps, dropping any
    // ObjectImage field, then clears the session variable so each stored DOM is handed out once.
    public SimpleHttpResponse getDom(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        Session session = request.session();
        String val = session.getVariable("__sahi__currentdom");

        if(val!=null)
        {
            try{
            alldomsteps=new JSONArray();
            tempdomsteps=new JSONArray();
            // Like setDom, the stored text is comma-separated objects, so it is wrapped in
            // brackets before parsing; a parse error leaves both arrays empty.
            JSONArray temparray=new JSONArray("["+val+"]");
            for(int i=temparray.length()-1;i>=0;i--)
            {
                JSONObject temp=temparray.getJSONObject(i);
                if(temp.has("ObjectImage"))
                    temp.remove("ObjectImage");

                alldomsteps.put(temp);
                tempdomsteps.put(temp);
            }
            }catch(Exception e)
            {
                
            }
        }
        // Cleared even when nothing was stored, so the next call sees null until setDom runs
        // again.
        session.setVariable("__sahi__currentdom", null);
        String result =  Utils.escapeDoubleQuotesAndBackSlashes(val);
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" + result);
    }
    
    // Returns the text between the first "(" and the first ")", e.g. name(login) gives login.
    // Without ")" substring throws and the input is returned; without "(" the text before ")" is
    // returned, e.g. a)b gives a.
    private static String parseAlternateProperty(String input)
    {
        int startindex=input.indexOf("(");
        int endindex=input.indexOf(")");
        try
        {
            String out=input.substring(startindex+1, endindex);
            if(out==null)
                return input;
            else
                return out;
        }catch(Exception e)
        {
            return input;
        }
    }
    
    public SimpleHttpResponse getNanoTime(HttpRequest request)
    {
        // Returns epoch milliseconds from System.currentTimeMillis as a decimal string.
        return new SimpleHttpResponse(String.valueOf(System.currentTimeMillis()));
    }
    // Last spied element text, kept for readers outside the spy table flow.
    public static String spydataforthirdparty=null;
    // Spied element waiting to be processed by getLastIdentifiedElement, which loads it from the
    // session only while it is null and clears it at the end.
    public static String val;
    // Returns the last spied element as a one-element JSON array text with normalised property
    // names, after letting getLastIdentifiedElement update the companion UI with it.
    public SimpleHttpResponse getSpyElementFromWebBroowser(HttpRequest request) throws JSONException
    {

        String callback = request.getParameter("callback");
        Session session = request.session();
        spydataforthirdparty=session.getVariable("__sahi__lastIdentifiedElement");
        // This call usually consumes the session element and, when it runs to its end, overwrites
        // spydataforthirdparty with the element it handled; if it returns early on pending desktop
        // spy data, the value captured above stays.
        getLastIdentifiedElement(request);
        // Set after the call because getLastIdentifiedElement clears this flag.
        isrecordingfromopkeydesktop=true;
        // Cleared so the same element is not handed out by a later spy call.
        session.setVariable("__sahi__lastIdentifiedElement", null);
        if(spydataforthirdparty!=null)
        {
            JSONObject spiedelement=new JSONObject(spydataforthirdparty);
            // The renaming below matches getDomElementsForOpKey: sahiText becomes innertext,
            // className becomes class, sahiurl is copied to url, and values go through
            // parseAlternateProperty and removeindex.
            if(spiedelement.has("sahiText"))
            {
                String innertext=spiedelement.getString("sahiText");
                spiedelement.remove("sahiText");
                spiedelement.put("innertext", RecorderParser.removeindex(parseAlternateProperty(innertext)));
            }
            if(spiedelement.has("className"))
            {
                String className=spiedelement.getString("className");
                spiedelement.remove("className");
                spiedelement.put("class", RecorderParser.removeindex(parseAlternateProperty(className)));
            }
            if(spiedelement.has("class"))
            {
                String className=spiedelement.getString("class");
                spiedelement.put("class", RecorderParser.removeindex(parseAlternateProperty(className)));
            }
            if(spiedelement.has("id"))
            {
                String id=spiedelement.getString("id");
                spiedelement.put("id", RecorderParser.removeindex(parseAlternateProperty(id)));
            }
            if(spiedelement.has("name"))
            {
                String name=spiedelement.getString("name");
                spiedelement.put("name", RecorderParser.removeindex(parseAlternateProperty(name)));
            }
            if(spiedelement.has("sahiurl"))
            {
                String sahiurl=spiedelement.getString("sahiurl");
                spiedelement.put("url", RecorderParser.removeindex(parseAlternateProperty(sahiurl)));
            }
            if(spiedelement.has("href"))
            {
                String href=spiedelement.getString("href");
                spiedelement.put("href", RecorderParser.removeindex(parseAlternateProperty(href)));
            }
            if(spiedelement.has("index"))
            {
                String index=spiedelement.getString("index");
                spiedelement.put("index", RecorderParser.removeindex(parseAlternateProperty(index)));
            }
            String result =  "["+spiedelement.toString()+"]";
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" +result);
        }
        else
        {
            return new SimpleHttpResponse("");
        }
    }
    // Returns the object's immediate parent with that parent's own parent key removed. For an
    // element whose parent is a div whose parent is body, the div without its parent link is
    // returned. At least one parent is needed, or get(0) throws.
    public static  JSONObject getParentObject(JSONObject orobject) throws JSONException
    {
        ArrayList<String> tempjson=new ArrayList<>();
        ArrayList<String> sortedjson=new ArrayList<>();
        JSONObject temp=orobject;
        JSONObject temp2;

        // Walks the parent chain upward, keeping each ancestor as JSON text.
        while(temp.has("parent"))
        {
            temp2=temp.getJSONObject("parent");
            tempjson.add(temp2.toString());
            temp=temp2;

        }

        // Every ancestor except the topmost loses its parent key; only the first entry, the
        // immediate parent, is used.
        for(String json: tempjson)
        {
            JSONObject t1=new JSONObject(json);
            if(t1.has("parent"))
            {
                t1.remove("parent");
                sortedjson.add(t1.toString());
            }
            else
            sortedjson.add(json);

        }

        return new JSONObject(sortedjson.get(0));

    }
    
    // Serves spied elements to pollers and updates the companion spy view. Pending desktop spy
    // data is answered first; otherwise the session element is parsed into the spy table, the
    // context menu, spieddata, attributevalues and visualproperties, and returned with its parent
    // hierarchy.
    public SimpleHttpResponse getLastIdentifiedElement(HttpRequest request)
    {
        isrecordingfromopkeydesktop=false;
        spyapistarted=true;
        String callback = request.getParameter("callback");
        Session session = request.session();
        String resetdata=session.getVariable("__sahi__currentdom");
        // The text reset in the DOM variable refreshes both companion tables and hides the input
        // dialog; the variable itself is left unchanged here.
        if(resetdata!=null){
            if(resetdata.equals("reset"))
                {
                    try
                    {
                        CompaninoUI.spytable.refresh();
                        CompaninoUI.domtable.refresh();
                        Platform.runLater(new Runnable() {
                            
                            @Override
                            public void run() {
                                try
                                {
                                    InputDialog.inputdialogstage.hide();
                                }catch(Exception e)
                                {
                                    
                                }
                            }
                        });
                        
                    }catch(Exception p){
                        p.printStackTrace();
                    }
                }
        }		
        
        
        // Pending desktop spy data wins: it is escaped, double spaces removed and tabs and line
        // breaks turned into spaces, then consumed, and the session element is left for a later
        // call.
        if(Driver.spydata!=null)
        {
            CompaninoUI.addobjectbutton.setDisable(false);
            String result=Utils.escapeDoubleQuotesAndBackSlashes(Driver.spydata);
            result=result.replaceAll("  ", "");
            result=result.replaceAll("[\\t\\n\\r]", " ");
            spydata=null;
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" +result);
        }
        
        
        // The session element is loaded only when no value is already waiting, and the session
        // variable is cleared so it is processed once.
        if(val==null){
        val = session.getVariable("__sahi__lastIdentifiedElement");
        session.setVariable("__sahi__lastIdentifiedElement", null);
        }
        //Use this data for spying data
       
        if(val!=null)
        {
            if(!pausesnapshot)
            if(switchtospytab)
            {
                try
                {     CompaninoUI.addobjectbutton.setDisable(false);
                    CompaninoUI.tabpane.getSelectionModel().select(1);
                }catch(Exception e){
                        
                }
                    
                
            }
            // attributevalues and visualproperties are replaced on every processed element, so
            // they always describe the latest spied element.
            ObservableList<SpiedData> data=FXCollections.observableArrayList();
            attributevalues=new JSONObject();
            visualproperties=new JSONObject();
            try
            {
                JSONObject object=new JSONObject(val);
                try
                {
                    // A bad or undecodable image is ignored, and the table is still filled.
                    if(!pausesnapshot&&object.has("ObjectImage"))
                    {
                        Image img=CompaninoUI.getImageFromBase64(object.getString("ObjectImage"));
                        CompaninoUI.displayRecordedImageWithData("", img);
                    }
                    }catch(Exception e)
                    {

                    }
                    
                    JSONObject temp=new JSONObject();
                    Iterator<?> i=object.keys();
                    while(i.hasNext())
                    {
                        String k=i.next().toString();
                        // Normalised copy of the element: parent is reduced to the immediate
                        // parent, sahiText, tagName and sahiurl are renamed, keys containing xpath
                        // keep their raw value, and every other value is cleaned by
                        // parseAlternateProperty and removeindex.
                        if(k.equals("parent"))
                        {
                            temp.put(k,getParentObject(object));
                            
                        }else if(k.equals("sahiText"))
                        {
                            temp.put("innertext", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("tagName"))
                        {
                            temp.put("tag", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("class"))
                        {
                            temp.put("class", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("className"))
                        {
                            temp.put("class", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("id"))
                        {
                            temp.put("id", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("name"))
                        {
                            temp.put("name", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("href"))
                        {
                            temp.put("href", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.equals("sahiurl"))
                        {
                            temp.put("url", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        else if(k.contains("xpath"))
                        {
                            temp.put(k, object.getString(k));
                        }
                        else{
                            temp.put(k, RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        }
                        
                        
                    }
                    
                // Exposed as spieddata so other code can read the normalised copy of the current
                // element.
                Driver.spieddata=temp;
                String tagname="";
                String type="";
                if(object.has("tagName"))
                    tagname=object.getString("tagName");
                if(object.has("type"))
                    type=object.getString("type");
                // The menus may be showing, so they are rebuilt on the FX thread
                final String menutag=tagname, menutype=type;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                try
                {
                ContextMenuKeywords.initializeContextMenuUI(menutag, menutype);
                }catch(Exception e)
                {
                    
                }
                    }
                });
                
                // Second pass over the same keys: position, size and colour go to visualproperties
                // as given, and a chosen set of attributes goes to attributevalues after cleaning.
                Iterator<?> i1=object.keys();
                while(i1.hasNext())
                {
                    String k=i1.next().toString();
                    if(k.equals("background-color"))
                    {
                        visualproperties.put("background-color", object.getString(k));
                    }
                    if(k.equals("color"))
                    {
                        visualproperties.put("color", object.getString(k));
                    }
                    if(k.equals("height"))
                    {
                        visualproperties.put("height", object.getString(k));
                    }
                    if(k.equals("width"))
                    {
                        visualproperties.put("width", object.getString(k));
                    }
                    if(k.equals("x"))
                    {
                        visualproperties.put("x", object.getString(k));
                    }
                    if(k.equals("y"))
                    {
                        visualproperties.put("y", object.getString(k));
                    }
                    
                    if(k.equals("tagName"))
                    {
                        attributevalues.put("tag", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("row"))
                    {
                        attributevalues.put("row", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("column"))
                    {
                        attributevalues.put("column", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("type"))
                    {
                        attributevalues.put("type", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("length"))
                    {
                        attributevalues.put("length", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("value"))
                    {
                        attributevalues.put("value", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("title|alt"))
                    {
                        attributevalues.put("alt", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("itemIndex"))
                    {
                        attributevalues.put("itemIndex", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("itemCount"))
                    {
                        attributevalues.put("itemCount", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("id"))
                    {
                        attributevalues.put("id", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("sahiurl"))
                    {
                        attributevalues.put("url", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    if(k.equals("className"))
                    {
                        attributevalues.put("class", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }if(k.equals("name"))
                    {
                        attributevalues.put("name", RecorderParser.removeindex(parseAlternateProperty( object.getString(k))));
                    }
                    // placeholder also writes value, so when an element has both keys, whichever
                    // one the key iterator reaches last wins.
                    if(k.equals("placeholder"))
                    {
                        attributevalues.put("value", object.getString(k));
                    }
                    if(k.equals("CurrentColumnIndex"))
                    {
                        attributevalues.put("CurrentColumnIndex", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("CurrentRowIndex"))
                    {
                        attributevalues.put("CurrentRowIndex", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    if(k.equals("sahiText"))
                    {
                        attributevalues.put("innerText", RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                    }
                    // Table rows use the same renames as above; other keys are shown with only
                    // parseAlternateProperty applied, and keys containing xpath are shown raw.
                    if(k.equals("sahiText"))
                    {
                        SpiedData spieddata=new SpiedData("innertext",RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        data.add(spieddata);
                    }else if(k.equals("sahiurl"))
                    {
                        SpiedData spieddata=new SpiedData("url",RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        data.add(spieddata);
                    }else if (k.equals("title|alt")) {
                        SpiedData spieddata=new SpiedData("alt",RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        data.add(spieddata);
                    }
                    else if(k.equals("className"))
                    {
                        SpiedData spieddata=new SpiedData("class",RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        data.add(spieddata);
                    }
                    else if(k.equals("class"))
                    {
                        SpiedData spieddata=new SpiedData("class",RecorderParser.removeindex(parseAlternateProperty(object.getString(k))));
                        data.add(spieddata);
                    }
                    else if(k.equals("parent")||k.equals("ObjectImage"))
                    {
                        // parent and image are not shown in the spy table
                    }
                    else
                    {
                        if(k.contains("xpath"))
                        {
                            SpiedData spieddata=new SpiedData(k,object.getString(k));
                            data.add(spieddata);
                        }
                        else{
                            SpiedData spieddata=new SpiedData(k,parseAlternateProperty(object.getString(k)));
                            data.add(spieddata);
                        }
                        
                    }
                }
                // Table updates are skipped silently when the companion window does not exist.
                try
                {
                    CompaninoUI.spytable.refresh();
                    CompaninoUI.spytable.setItems(data);
                    CompaninoUI.spytable.sort();
                }catch(Exception e)
                {
                    
                }
                 
            }catch(JSONException e1)
            {
                e1.printStackTrace();
            }
             
        }
        spydataforthirdparty=val;
        String parenthierarchy="";
        try
        {
            // The hierarchy string is built from the same element text.
            if(val!=null)
                parenthierarchy=RecorderParser.getParentHierarchy(val);
        }catch(JSONException e1)
        {
            e1.printStackTrace();
        }
        JSONObject objectspy=null;
        JSONObject objectspyparent=null;
        if(val!=null)
        {
            try
            {
                objectspy=new JSONObject(val);
                // The parent's own parent link is replaced by the hierarchy string. Without a
                // parent key getJSONObject throws, which is printed, and the element is returned
                // without hierarchy.
                objectspyparent=objectspy.getJSONObject("parent");
                objectspyparent.put("parent", parenthierarchy);

            }catch(JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        // The text null is sent when no element was available.
        String result = "null";
         
        if(objectspy!=null)
        {
            result =  Utils.escapeDoubleQuotesAndBackSlashes(objectspy.toString());
        }
         
        // Clearing val lets the next call load a new element from the session.
        val = null;
        switchtospytab=true;
        return new SimpleHttpResponse(callback != null ? callback + "(\"" + result + "\")" : "" +result);
    }
    
    public SimpleHttpResponse getAllRecordedSteps(HttpRequest request) {
        // Delegates to the session's step recorder for every recorded step, not only new ones.
        return new StepWiseRecorder().getAllSteps(request);
    }

    public SimpleHttpResponse getUserName(HttpRequest request)
    {
        // Answers with the operating-system user name that the JVM reports.
        String username=System.getProperty("user.name");
        return new SimpleHttpResponse(username) ;
    }
    public SimpleHttpResponse setCompanionData(HttpRequest request)
    {
        String data=request.getParameter("data");
        companiondata=data;
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse getCompanionData(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        if(companiondata!=null)
        {
            String data=companiondata;
            // The data is not cleared, so every poll returns the same value until setCompanionData
            // replaces it.
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + data + "\")" : "" +data) ;
         }
        else
            return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse setLogicalName(HttpRequest request)
    {
        String data=request.getParameter("data");
        logicalname=data;
        return new SimpleHttpResponse("") ;
    }
    public SimpleHttpResponse getLogicalName(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        if(logicalname!=null)
        {
            String data=logicalname;
            logicalname=null;
            // Handed out once, then cleared.
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + data + "\")" : "" +data) ;
         }
        else
            return new SimpleHttpResponse("");
    }
    
    public SimpleHttpResponse isControlPressed(HttpRequest request)
    {
        // Only sets the flag; nothing here clears it.
        isControlPressed=true;
        return new SimpleHttpResponse("");
    }
    public SimpleHttpResponse setRecorderViewText(HttpRequest request)
    {
        String data=request.getParameter("data");
        recorderviewtext=data;
        
        return new SimpleHttpResponse("");
    }

    public SimpleHttpResponse getRecorderViewText(HttpRequest request)
    {
        String callback = request.getParameter("callback");
        if(recorderviewtext!=null)
        {
            String data=recorderviewtext;
            // Handed out once, then cleared.
            recorderviewtext=null;
            return new SimpleHttpResponse(callback != null ? callback + "(\"" + data + "\")" : "" +data) ;
         }
        else
            return new SimpleHttpResponse("");
    }
    // Starts recording and marks the controller window open; unless fromBrowser is exactly true, a
    // step that opens the controller in the browser is queued on the script runner.
    public void startRecording(HttpRequest request) {
        record(request);
        request.session().setIsWindowOpen(true);
        if(!"true".equals(request.getParameter("fromBrowser")))
            setStep(request, "_sahi.openController()");
    }
    
    // Recording and playback are exclusive here: the session is switched to recording and playback
    // is turned off, after the step recorder starts.
    public void record(HttpRequest request) {
        Session session = request.session();
        session.setIsRecording(true);
        new StepWiseRecorder().start(request);
        session.setIsPlaying(false);
    }
    
    public void setParentElementForRelation(HttpRequest request) {
        Session session = request.session();
        String step = request.getParameter("step");
        // Stored in a session variable that getParentElementForRelation reads without clearing.
        session.setVariable("__opkey__lastIdentifiedRelation", step);
    }
    
    public SimpleHttpResponse getParentElementForRelation(HttpRequest request) {
        Session session = request.session();
        
        String val = session.getVariable("__opkey__lastIdentifiedRelation");
        // A missing value is answered with an empty body.
        return new SimpleHttpResponse(val == null ? "" : val);
    }
    
    // Stops the step recorder, marks the controller closed, queues a step that closes it in the
    // browser unless fromBrowser is true, and turns recording off; the close step needs a
    // ScriptRunner on the session.
    public void stopRecording(HttpRequest request) {
        new StepWiseRecorder().stop(request);
        Session session = request.session();
        session.setIsWindowOpen(false);
        if(!"true".equals(request.getParameter("fromBrowser")))
            setStep(request, "_sahi.closeController()");
        session.setIsRecording(false);
        // When the browser was not driven from the desktop, the resize helper is run with restore
        // to undo the resize made at launch; start failures are swallowed.
        if(!isrecordingfromopkeydesktop)
        {
            try {
                ProcessBuilder pb= new ProcessBuilder(Configuration.getUserDataDir()+"\\bin\\winresize.exe","restore");        
                pb.start();

            } catch (Exception e1) {
            }
        }
    }
    
    public SimpleHttpResponse isRecording(HttpRequest request) {
        // Answers true or false as text from the session's recording flag.
        return new SimpleHttpResponse("" + request.session().isRecording());
    }
    
    private void setStep(HttpRequest request, String step) {
        setStep(request, step, false);
    }
    
    private void setStep(HttpRequest request, String step, boolean addSahi) {
        if (addSahi)
            step = SahiScript.modifyFunctionNames(step);
        Session session = request.session();
        // Requires a ScriptRunner on the session from start or restart; without one this throws
        // NullPointerException.
        session.getScriptRunner().setStep(step, "");
    }
    
    public void setSpeed(HttpRequest request) {
        try {
            String speed = request.getParameter("speed");
            logger.fine("Setting speed to " + speed);
            // A missing or non-numeric speed is printed and ignored, so the previous time between
            // steps stays.
            Configuration.setTimeBetweenSteps(Integer.parseInt(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Cleaned attributes of the latest spied element, rebuilt by getLastIdentifiedElement.
    public static JSONObject attributevalues=new JSONObject();
    // Colour, size and position of the latest spied element, rebuilt by getLastIdentifiedElement.
    public static JSONObject visualproperties=new JSONObject();
    public static JSONObject spieddata=new JSONObject();
    public void toggleIEProxy(boolean enable) {
        // Runs the proxy toggle helper under tools with enable or disable.
        String cmd = Configuration.getAbsolutePath("tools/toggle_IE_proxy.exe " + (enable ? "enable" : "disable"));
        // Encoded spaces in the absolute path are turned back into spaces before the command is
        // split into tokens.
        String[] tokens = Utils.getCommandTokens(cmd.replaceAll("%20", " "));
        try {
            Utils.executeAndGetProcess(tokens);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void importSSLRootCertificate(HttpRequest request) {
        // Performs the certificate import; the request is not used.
        new CertificateImporter().importCert();
    }

    public void enableIEProxy(HttpRequest request) {
            // Installs this proxy as the system proxy; the request is not used.
            ProxySwitcher.setSahiAsProxy();
    }
    
    public void disableIEProxy(HttpRequest request) {
        // Restores the system proxy that was in place before; kill calls this when useSystemProxy
        // is true.
        ProxySwitcher.revertSystemProxy();
    }

    
}
