/*
 * Shows a tiny transparent overlay window that is always on top and opens a menu of recording
 * keywords. start builds the overlay and sets the static fields, then starts a polling thread.
 * That thread watches Driver.isControlPressed every 10 ms. When the flag is set, it moves the
 * overlay to the mouse pointer on the FX thread, makes it faintly visible and clears the flag. A
 * click on the overlay either passes through to the window below or opens the menu, depending on
 * the platform and the mouse button. RecorderTypeSelector rebuilds contextMenu's items from these
 * same static menus.
 */
package net.sf.lanlalor.ui;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.util.Utils;

public class ContextMenuUI {
	/**
	 * start sets these statics, so the polling thread and other classes can only use them after
	 * start has run.
	 */
	public static Stage overlaystage;
	public static ContextMenu contextMenu;
	public static Scene overlayscene;
	public static Menu actionmenu;
	public static Menu generalmenu;
	public static Menu getmenu;
	public static Menu verifymenu;
	public static Menu salesforcemenu;
	public static VBox overlaybox;
	public static boolean pause=false;
	
	/**
	 * The loop never ends, so the overlay follows each Ctrl press for as long as the process runs.
	 */
	private static void moveWindow() {
		 Thread  movethread= new Thread(new  Runnable() {

			@Override
			public void run() {
				while(true) {
					if(Driver.isControlPressed) {
						    Driver.pausesnapshot=false;
							// The pointer position is read on the polling thread, so the window
							// moves to where the mouse was when the flag was seen.
							@SuppressWarnings("static-access")
							Point point = MouseInfo.getPointerInfo().getLocation();
							// The overlay is a JavaFX stage: it moves on the FX thread.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
							overlaystage.setX(point.x);
							overlaystage.setY(point.y);
							overlayscene.getRoot().requestFocus();
							overlaybox.requestFocus();
							// 0.1 makes the box faintly visible at the pointer; a Ctrl release
							// sets it back to 0.
							overlaybox.setOpacity(0.1);
								}
							});
							// Clearing the flag means one press moves the window once; otherwise
							// it would jump again every 10 ms.
							Driver.isControlPressed=false;
						}
					
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			} 
	}});
         
			movethread.start();
	}
	
	/**
	 * Must run on the JavaFX application thread, because it creates a Stage.
	 */
	public static void start(){
		Stage stage=new Stage();
		stage.initStyle(StageStyle.TRANSPARENT);
		VBox root=new VBox();	
		root.setPadding(new Insets(5));
		root.setSpacing(5);
		// The box starts fully invisible until the first Ctrl press.
		root.setOpacity(0.0);		
		overlaybox=root;
		
		
		 contextMenu=new ContextMenu();
		 //Create the menus
		 generalmenu=new Menu("General Menu");
		 actionmenu = new Menu("Action Keywords");
		 getmenu=new Menu("Get Keywords");
		 verifymenu=new Menu("Verify Keywords");
		 salesforcemenu=new Menu("SalesForce Keywords");	
		 
		 //Menu Items inside General Menu
		 MenuItem adtoormenuitem=new MenuItem("Add Object To OR");
		 // Only sets shared flags; other code reads Driver.saascommand and
		 // CompaninoUI.addobjecttoorflag and acts on them.
		 adtoormenuitem.setOnAction(new EventHandler<ActionEvent>() {
        	 @Override
        	 public void handle(ActionEvent event) {
        		 Driver.saascommand="addobjecttoor";
        		 CompaninoUI.addobjecttoorflag=true;
        	 }
         });
		 
		 generalmenu.getItems().add(adtoormenuitem);
		
		contextMenu.hideOnEscapeProperty();
		 // The comparison is lowercase, so the "SALESFORCE" value set by RecorderTypeSelector
		 // matches and adds the fifth menu.
		 if(Driver.recordingmode.toLowerCase().equals("salesforce")) {
			 contextMenu.getItems().addAll(generalmenu,actionmenu,getmenu,verifymenu,salesforcemenu);
		 }else {
			 contextMenu.getItems().addAll(generalmenu,actionmenu,getmenu,verifymenu);
		 }
		
		
		root.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
	         public void handle(KeyEvent event) {
	            // Releasing Ctrl hides the box again; Escape closes an open menu.
	            if (event.getCode()==KeyCode.CONTROL ) {
	            		root.requestFocus();
	            		root.setOpacity(0.0);
	            }				                  
	            
	            if (event.getCode()==KeyCode.ESCAPE ) {
	            		contextMenu.hide();
	            	
	            }
			}	        	
		});
		
		root.setOnMouseClicked(new EventHandler<MouseEvent>() {
	         @Override
	         public void handle(MouseEvent event) {
	        	 // Windows: hide the overlay and pass the click through to the window below
	        	  if(Utils.isWindows() && event.getButton().equals(MouseButton.PRIMARY)) {
	        		  	overlaybox.setOpacity(0.0);
	        		  	PointerInfo minfo=MouseInfo.getPointerInfo();
	        		  	   Robot bot = null;
							try {
								bot = new Robot();
									bot.mouseMove(minfo.getLocation().x,minfo.getLocation().y);
									bot.mousePress(InputEvent.BUTTON1_MASK);
									bot.mouseRelease(InputEvent.BUTTON1_MASK);
								
							} catch (AWTException e) {
								e.printStackTrace();
							}
	        		}
	        	  
	        	// Mac: primary click opens the context menu
	        	   if(Utils.isMac()) {
	        		  if(event.getButton().equals(MouseButton.PRIMARY)) {
	        			  Driver.pausesnapshot=false;
	        				overlaybox.setOpacity(0.0);
	 	        		  // On Mac and with the secondary button on Windows, the box is hidden in
	 	        		  // any case. The menu appears only when both the recording and spy APIs
	 	        		  // have started.
	 	        		  if(Driver.recordingapistarted==true && Driver.spyapistarted==true) 
	 	        			 contextMenu.show(root,event.getScreenX(), event.getScreenY());
	 	        	  }
			      }
	        	   else if(Utils.isWindows() && event.getButton().equals(MouseButton.SECONDARY)) {
	        		   Driver.pausesnapshot=false;
	        			 overlaybox.setOpacity(0.0);
	 	        		  if(Driver.recordingapistarted==true && Driver.spyapistarted==true) 
	 	        			 contextMenu.show(root,event.getScreenX(), event.getScreenY());
	        	  }
			}
	    });
			
		MenuItem getobjecttextitem=new MenuItem("GetObjectText");
		verifymenu.getItems().add(getobjecttextitem);
		
		// A 20x20 scene with a transparent fill keeps the overlay small and invisible apart from
		// its contents.
		final Scene scene=new Scene(root,20,20);
		scene.setFill(Color.TRANSPARENT);
		scene.getRoot().requestFocus();
		
		// The path is turned into a file URI because stylesheets are added by URL; basepath
		// "/opt/x" gives "file:/opt/x/htdocs/spr/css/Companion.css". Clearing first leaves only
		// this sheet.
		File f = new File(Dashboard.basepath+File.separator+"htdocs"+File.separator +"spr"+File.separator+ "css"+File.separator+"Companion.css");
   	    String fileURI=f.toURI().toString();
   	    scene.getStylesheets().clear();
        scene.getStylesheets().add(fileURI);
        overlayscene=scene;
		stage.setScene(scene);
	    stage.setAlwaysOnTop(true);
	    stage.show();
	    // The stage is stored before the polling thread starts, so the thread's first move finds
	    // it set.
	    overlaystage=stage;
	    moveWindow();
		
	}

}
