/*
 * Builds an undecorated, always-on-top JavaFX window for a step recorder. It holds a draggable
 * title bar, a toolbar of action buttons, three tabs of tables (recorded steps, spy properties,
 * DOM elements) and a compact mode that shows a single table. Tables, labels and buttons are
 * public static fields, so other classes can fill or toggle them once start has run. UI actions
 * mostly talk to the rest of the program by writing static fields on Driver (saascommand,
 * forcefullstop, pausesnapshot), not by calling methods. Two endless polling threads watch shared
 * flags and push UI changes onto the FX thread with Platform.runLater.
 */
package net.sf.lanlalor.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Iterator;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import net.sf.lanlalor.command.Driver;
import net.sf.lanlalor.command.ORSnapshot;
import net.sf.lanlalor.command.StepWiseRecorder;
import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompaninoUI  extends Application   
{

	
	/**
	 * Shown in the Spy tab; its two columns read the "property" and "value" getters of whatever
	 * row objects other classes add.
	 */
	public static TableView  spytable;
	public static TableView recordertable;
	public static TableView domtable;
	public static TableView minimizerecordingtable;
	/**
	 * Created in start and repopulated by displayRecordedImageWithData; any call to that method
	 * before start has run finds it null.
	 */
	public static BorderPane recorderoverview;
	/**
	 * Assigned near the end of start. Alerts and tooltips use it as their owner, and the title-bar
	 * buttons resize and move it.
	 */
	public static Stage  mainstage;
	/**
	 * Captured from the stage after start sets it, then used as the prefix when
	 * displayRecordedImageWithData appends step text.
	 */
	private static String title;
	public static TabPane tabpane ;
	private static Scene minscene;
	private static Scene scene;
	/**
	 * 0 means the normal layout with tabs and 1 means the compact layout with
	 * minimizerecordingtable; only the minimize button flips it.
	 */
	private  static int minimizestatus=0;
	private  static VBox hbox =null;
	private static StackPane root ;
	/**
	 * Created, each reading "..", by getRecordedStepInMinimizeMode; every call replaces all three
	 * with new labels.
	 */
	public static Label stepholder;
	public static Label objectholder;
	public static Label valueholder;
	private static Tooltip spyobjectinformation;
	private static Tooltip imageinformation;
	/**
	 * Result channel for add-object requests. The polling thread in start reads message and status
	 * only while addobjecttoorflag is true, and it treats a non-null message as the signal that a
	 * result has arrived.
	 */
	public static String message = null;
	public static boolean status = true;
	public static boolean addobjecttoorflag=false;
	/**
	 * 0 means the 300x350 size and 1 means the enlarged 399x449 size; only the maximize button
	 * changes it.
	 */
	private static int maxrestatus =0;
	/**
	 * Public so other classes can enable or disable the toolbar actions. addobjectbutton starts
	 * disabled, and nothing in this file enables it.
	 */
	public static Button addobjectbutton;
	public static Button snapshotbutton;
	public static Button setpivotbutton;

	/**
	 * Uses the basic Base64 decoder and wraps the bytes in a stream for Image. Invalid characters,
	 * null input or any other exception print a stack trace and return null, and callers hand that
	 * result straight to an ImageView.
	 */
	public static Image getImageFromBase64(String base64)
	{
		try
		{

			return new Image(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}	

	}
	/**
	 * Places three labels between four spacers that all grow equally. Extra width is split evenly
	 * around and between the labels, for example 120 spare pixels become 30 per gap. It reassigns
	 * the static label fields, so only the labels from the latest call receive updates written
	 * through them.
	 */
	public static HBox getRecordedStepInMinimizeMode()
	{
		HBox hbox = new HBox();
		stepholder = new Label("..");
		objectholder = new Label("..");
		valueholder = new Label("..");
		Region spacer1 = new Region();
		HBox.setHgrow(spacer1, Priority.ALWAYS);
		Region spacer2 = new Region();
		HBox.setHgrow(spacer2, Priority.ALWAYS);
		Region spacer3 = new Region();
		HBox.setHgrow(spacer3, Priority.ALWAYS);
		Region spacer4 = new Region();
		HBox.setHgrow(spacer4, Priority.ALWAYS);
		hbox.setAlignment(Pos.CENTER);
		hbox.getChildren().addAll(spacer1,stepholder,spacer2,objectholder,spacer3,valueholder,spacer4);
		return hbox;

	}
	/**
	 * Returns the step object at index in Driver.alldomsteps without its "ObjectImage" key, and
	 * stores its JSON text in Driver.val. A JSONException, such as an index past the end, prints a
	 * trace and leaves the result null. The highlight request below is sent in either case.
	 */
	private static JSONObject  getSpyDataAccordingToIndex(int index)
	{
		JSONObject retobject=null;

		try
		{
			JSONObject selectstep = Driver.alldomsteps.getJSONObject(index);
			if(selectstep!=null)
			{
				if(selectstep.has("ObjectImage"))
				{
					selectstep.remove("ObjectImage");
				}
				Driver.val = selectstep.toString();
				retobject =selectstep;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Ask the local recorder to highlight the element at this index
		try {
			// For index 3 the step parameter becomes "_opkey._highlighterfordiv(3);". It is placed
			// into the query string as is.
			String indexstring = "_opkey._highlighterfordiv("+index+");";
			String recorderSessionId = "opkey_RECORDER_SESSION_ID";
			// Targets a server on localhost at Configuration.globalport. Malformed URLs and I/O
			// failures only print a trace, so the caller still gets the JSON lookup result.
			URL url = new URL("http://localhost:"+Configuration.globalport+"/_s_/dyn/Driver_setStep?step="+indexstring+"&opkeysid="+recorderSessionId+"&addSahi=true");
			URLConnection connection = url.openConnection();
			BufferedReader in = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			String inputLine;
			// The response body is read to the end and discarded; only the side effect of the
			// request matters here.
			while ((inputLine = in.readLine()) != null) 
				;
			in.close();
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} 
		catch (IOException e) {

			e.printStackTrace();
		}
		return retobject;

	}
	/**
	 * Safe to call from any thread because all work is queued with Platform.runLater. It clears
	 * recorderoverview and shows the step text centered above a 200x200 image. Any exception is
	 * swallowed, so a null stepdata leaves the overview cleared and empty.
	 */
	public static void displayRecordedImageWithData(final String stepdata,final Image image) 
	{

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try
				{
					recorderoverview.getChildren().clear();
					// The title changes only for non-empty text. With stepdata "Click" the stage
					// title becomes "OpkeyRecorder  (Click)", and an empty string keeps the
					// previous title.
					if(!stepdata.isEmpty())
					{
						mainstage.setTitle(title+"  ("+stepdata+")");
					}

					VBox vbox = new VBox();
					Label label  = new Label();
					label.setText(stepdata);
					HBox labelholder = new HBox();
					Region spacer1 = new Region();
					HBox.setHgrow(spacer1, Priority.ALWAYS);
					Region spacer2 = new Region();
					HBox.setHgrow(spacer2, Priority.ALWAYS);
					labelholder.getChildren().addAll(spacer1,label,spacer2);
					vbox.getChildren().add(labelholder);

					ImageView imgv = new ImageView(image);
					imgv.setFitHeight(200);
					imgv.setFitWidth(200);
					HBox imageholder  = new HBox();
					Region imgspacer1 = new Region();
					HBox.setHgrow(imgspacer1, Priority.ALWAYS);
					Region imgspacer2 = new Region();
					HBox.setHgrow(imgspacer2, Priority.ALWAYS);
					imageholder.getChildren().addAll(imgspacer1,imgv,imgspacer2);
					vbox.getChildren().add(imageholder);

					recorderoverview.setCenter(vbox);
				}
				catch(Exception e)
				{

				}

			}
		});

	}
	/**
	 * Pointer offset inside the scene at the moment of a press. Dragging subtracts it from the
	 * screen position so the same point stays under the cursor: a press at scene (40,10) dragged
	 * to screen (540,310) moves the window to (500,300).
	 */
	double initialX=0.0;
	double initialY =0.0;
	@Override
	public void start(Stage primaryStage) throws Exception 
	{
		// Without a native title bar, titlebarholder supplies dragging and the minimize and
		// maximize buttons below.
		primaryStage.initStyle(StageStyle.UNDECORATED);
		VBox mainholder = new VBox();
		BorderPane titlebarholder = new BorderPane();
		titlebarholder.setOnMousePressed(new EventHandler<MouseEvent>() 
		{	
			@Override
			public void handle(MouseEvent me) 
			{
				// Middle-button presses and drags are both ignored, so a middle click neither
				// records an offset nor moves the window.
				if(me.getButton()!=MouseButton.MIDDLE)
				{
					initialX =me.getSceneX();
					initialY =me.getSceneY();
				}
			}
		});
		titlebarholder.setOnMouseDragged(new EventHandler<MouseEvent>() 
		{	
			@Override
			public void handle(MouseEvent me) 
			{
				if(me.getButton()!=MouseButton.MIDDLE)
				{
					titlebarholder.getScene().getWindow().setX(me.getScreenX()-initialX);
					titlebarholder.getScene().getWindow().setY(me.getScreenY()-initialY);
				}
			}
		});
		HBox titlebar = new HBox();
		// Icons load from basepath/htdocs/spr/images through a "File:" URL, scaled to 16x16 with
		// the aspect ratio kept and smooth filtering on.
		ImageView minimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
				"minimize.png",16,16,true,true));
		Tooltip minimizebuttonltip = new Tooltip();
		minimizebuttonltip.setText("Click to Minimize");

		Tooltip maxbuttonltip = new Tooltip();
		maxbuttonltip.setText("Click to Maximize");


		Button minimizebutton = new Button("");
		minimizebutton.setGraphic(minimage);
		minimizebutton.setPadding(new Insets(5,5,5,5));
		minimizebutton.setStyle("-fx-background-radius: 0em;-fx-min-width: 5px;-fx-min-height: 5px;-fx-max-width: 20px;-fx-max-height: 20px;-fx-background-color: #000000;");
		minimizebutton.setTooltip(minimizebuttonltip);


		ImageView maximage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
				"divmaximize.png",16,16,true,true));

		Button maxbutton = new Button("");
		maxbutton.setGraphic(maximage);
		maxbutton.setPadding(new Insets(5,5,5,5));
		maxbutton.setStyle("-fx-background-radius: 0em;-fx-min-width: 5px;-fx-min-height: 5px;-fx-max-width: 20px;-fx-max-height: 20px;-fx-background-color: #000000;");
		maxbutton.setTooltip(maxbuttonltip);
		
		// Toggles between two fixed sizes and swaps the icon and tooltip to name the opposite
		// action. The enlarged 399x449 stays just inside the 400x450 maximum set at the end of
		// start.
		maxbutton.setOnAction(new EventHandler<ActionEvent>()
				{
			@Override
			public void handle(ActionEvent event) 
			{
				if(maxrestatus==0)
				{
					ImageView minimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
							"divminimize.png",16,16,true,true));

					maxbutton.setGraphic(minimage);
					Tooltip minimizebuttonltip = new Tooltip();
					minimizebuttonltip.setText("Click to Restore");
					maxbutton.setTooltip(minimizebuttonltip);
					mainstage.setWidth(399);
					mainstage.setHeight(449);	
					maxrestatus=1;
					
				}
				else if(maxrestatus==1)
				{
					ImageView minimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
							"divmaximize.png",16,16,true,true));
					maxbutton.setGraphic(minimage);
					Tooltip minimizebuttonltip = new Tooltip();
					minimizebuttonltip.setText("Click to Maximize");
					maxbutton.setTooltip(minimizebuttonltip);
					mainstage.setWidth(300);
					mainstage.setHeight(350);	
					maxrestatus=0;
				}
				
				
			}
				});




		Label titlelabel = new Label("OpKey Smart Recorder");
		titlelabel.setPrefHeight(minimizebutton.getPrefHeight());
		Region topgrow = new Region();
		VBox.setVgrow(topgrow, Priority.ALWAYS);
		Region bottomgrow = new Region();
		VBox.setVgrow(bottomgrow, Priority.ALWAYS);
		Region titlespacer = new Region();
		HBox.setHgrow(titlespacer, Priority.ALWAYS);
		Region titlespacer1 = new Region();
		HBox.setHgrow(titlespacer1, Priority.ALWAYS);
		titlebar.setAlignment(Pos.CENTER);


		ImageView rippleimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
				"opkeyripple.gif",16,16,true,true));
		Button ripplebutton = new Button();
		ripplebutton.setGraphic(rippleimage);
		ripplebutton.setPadding(new Insets(5,5,5,5));
		ripplebutton.setStyle("-fx-background-radius: 0em;-fx-min-width: 5px;-fx-min-height: 5px;-fx-max-width: 20px;-fx-max-height: 20px;-fx-background-color: #000000;");

		// The two growing spacers on either side of the label center it between the ripple icon
		// and the two window buttons.
		titlebar.getChildren().addAll(ripplebutton,titlespacer1,titlelabel,titlespacer,maxbutton,minimizebutton);
		titlebarholder.setTop(topgrow);
		titlebarholder.setCenter(titlebar);
		titlebarholder.setBottom(bottomgrow);



		mainholder.getChildren().add(titlebarholder);


		HBox logoholder = new HBox();
		ImageView logo = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"OpkeyAppLogo.png",100,30,true,true));
		logoholder.setPadding(new Insets(3,3,3,3));
		logoholder.getChildren().add(logo);




		// Its center slot is swapped between tabpane, minimizerecordingtable and a progress bar by
		// the minimize handler and the stop poller. It is final so those handlers can reach it.
		final BorderPane mainborderpane = new BorderPane();
		recorderoverview = new BorderPane();
		final HBox buttonholder = new HBox();
		buttonholder.setSpacing(5);
		final HBox footerpanel = new HBox();
		Label label = new Label(" 2017 – Example Corp.");
		footerpanel.getChildren().add(label);
		footerpanel.setStyle(UICSS.hboxbackground);
		footerpanel.setMinHeight(15);


		// Only recordertab, spytab and domtab are added to it later; recordertab's content is
		// replaced by recordertable before that.
		tabpane = new TabPane();
		Tab recordertab = new Tab();
		recordertab.setText("Recorder");
		recordertab.setClosable(false);
		recordertab.setContent(recorderoverview);


		Tab overview = new Tab();
		overview.setText("Overview");
		overview.setClosable(false);
		overview.setContent(recorderoverview);

		Tab spytab = new Tab();
		spytab.setText("Spy");
		spytab.setClosable(false);

		Tab domtab = new Tab();
		domtab.setText("Dom");
		domtab.setClosable(false);

		spytable = new TableView();
		recordertable = new TableView();
		minimizerecordingtable = new TableView();
		spytable.setPadding(new Insets(5,5,5,5));
		recordertable.setPadding(new Insets(5,5,5,5));
		minimizerecordingtable .setPadding(new Insets(5,5,5,5));


		TableColumn propertycol = new TableColumn("Property");
		TableColumn valuecol    = new TableColumn("Value");			

		// Each column is bound to half the table width, so both follow the table as it resizes.
		propertycol.prefWidthProperty().bind(spytable.widthProperty().divide(2)); 
		valuecol.prefWidthProperty().bind(spytable.widthProperty().divide(2));  

		propertycol.setCellValueFactory(new PropertyValueFactory<>("property"));
		valuecol.setCellValueFactory(new PropertyValueFactory<>("value"));
		spytable.getColumns().addAll(propertycol,valuecol);


		spytab.setContent(spytable);


		TableColumn stepcol = new TableColumn("Step");
		TableColumn objectcol    = new TableColumn("Object");			
		TableColumn datacol    = new TableColumn("Data");	
		TableColumn information = new TableColumn("");

		// Four columns each take a quarter of the width. The fourth, "information", has no
		// property name and exists only to show an icon.
		stepcol.prefWidthProperty().bind(recordertable.widthProperty().divide(4)); 
		objectcol.prefWidthProperty().bind(recordertable.widthProperty().divide(4));  
		datacol.prefWidthProperty().bind(recordertable.widthProperty().divide(4));
		information.prefWidthProperty().bind(recordertable.widthProperty().divide(4));


		stepcol.setCellValueFactory(new PropertyValueFactory<>("step"));
		objectcol.setCellValueFactory(new PropertyValueFactory<>("object"));
		datacol.setCellValueFactory(new PropertyValueFactory<>("data"));			
		information.setCellValueFactory(new PropertyValueFactory<>("")); 



		// Creates a new ImageView for every cell, because a JavaFX node can have only one parent
		// and cannot be shared across cells. The icon appears on each non-empty row even though
		// the cell's item is null.
		Callback<TableColumn<RecordedData, String>, TableCell<RecordedData, String>> cellFactory = 			new Callback<TableColumn<RecordedData, String>, TableCell<RecordedData, String>>() 
		{

			@Override
			public TableCell call(final TableColumn<RecordedData, String> param) 
			{
				final TableCell<RecordedData, String> cell = new TableCell<RecordedData, String>() 
				{

					final ImageView btn = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
							"divinformation.png",16,16,true,true));


					@Override
					public void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);
						// empty is true only for filler rows past the data, which must show
						// nothing when cells are reused.
						if (empty) 
						{
							setGraphic(null);
							setText(null);
						} 
						else
						{
							setGraphic(btn);
							setText(null);

						}

					}


				};
				cell.setStyle("-fx-alignment: CENTER;");
				return cell;

			}
		};		

		information.setCellFactory(cellFactory);	      	
		recordertable.getColumns().addAll(stepcol,objectcol,datacol,information);


		TableColumn stepcol1 = new TableColumn("Step");
		TableColumn objectcol1    = new TableColumn("Object");			
		TableColumn datacol1   = new TableColumn("Data");	
		// The compact table drops the icon column, so its three columns split the width in thirds.
		stepcol1.prefWidthProperty().bind(minimizerecordingtable.widthProperty().divide(3)); 
		objectcol1.prefWidthProperty().bind(minimizerecordingtable.widthProperty().divide(3));  
		datacol1.prefWidthProperty().bind(minimizerecordingtable.widthProperty().divide(3));

		stepcol1.setCellValueFactory(new PropertyValueFactory<>("step"));
		objectcol1.setCellValueFactory(new PropertyValueFactory<>("object"));
		datacol1.setCellValueFactory(new PropertyValueFactory<>("data"));
		minimizerecordingtable.getColumns().addAll(stepcol1,objectcol1,datacol1);




		// Shared by recordertable and minimizerecordingtable. Any mouse move over either table
		// hides it, so an image stays visible only until the pointer moves.
		imageinformation = new Tooltip();
		imageinformation.setAutoFix(true);
		imageinformation.setAutoHide(true);


		minimizerecordingtable.setOnMouseMoved( new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event)
			{
				imageinformation.hide();
			}
		});
		// Shows the image in Driver.currentstepbase64 at 100x100, whatever row was clicked.
		// Nothing happens when that field is null or the click hit no cell.
		minimizerecordingtable.setOnMouseClicked(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent event)
			{
				if(Driver.currentstepbase64!=null)
				{
					TableView tb =  (TableView) event.getSource();
					// A click below the rows selects no cell
					if(tb.getSelectionModel().getSelectedCells().isEmpty()) return;
					Image img = getImageFromBase64(Driver.currentstepbase64);
					ImageView imgv = new ImageView(img);
					imgv.setFitHeight(100);
					imgv.setFitWidth(100);
					imgv.setOnMouseExited(new EventHandler<MouseEvent>() 
					{
						@Override
						public void handle(MouseEvent event)
						{
							imageinformation.hide();
						}
					});
					imageinformation.setGraphic(imgv);
					// The position adds the click's table-relative coordinates, the scene's offset
					// in its window and the window's screen position. For example, x 30, scene x 0
					// and window x 500 give 530.
					imageinformation.show(mainstage, event.getX()+minimizerecordingtable.getScene().getX()+minimizerecordingtable.getScene().getWindow().getX(), event.getY()+minimizerecordingtable.getScene().getY()+minimizerecordingtable.getScene().getWindow().getY());
					imgv.setOnMouseExited(new EventHandler<MouseEvent>() 
					{
						@Override
						public void handle(MouseEvent event)
						{
							imageinformation.hide();
						}
					});
				}  
			}
		});
		recordertable.setOnMouseMoved( new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event)
			{
				imageinformation.hide();
			}
		});
		// Only clicks in column 3, the icon column, show the row's image. The row index is used
		// directly as the position in StepWiseRecorder.allrecordedstepsimagebase64, so that list
		// must be in the same order as the table rows.
		recordertable.setOnMouseClicked(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent event)
			{


				TableView tb =  (TableView) event.getSource();

				if(tb.getSelectionModel().getSelectedCells().isEmpty()) return;
				TablePosition pos = (TablePosition)tb.getSelectionModel().getSelectedCells().get(0);
				int selectedcol = pos.getColumn();
				if(selectedcol==3)
				{

					int index  = tb.getSelectionModel().selectedIndexProperty().get();
					String base64 = StepWiseRecorder.allrecordedstepsimagebase64.get(index);
					Image img = getImageFromBase64(base64);
					ImageView imgv = new ImageView(img);
					imgv.setFitHeight(200);
					imgv.setFitWidth(200);
					imageinformation.setGraphic(imgv);
					imageinformation.show(mainstage, event.getX()+recordertable.getScene().getX()+recordertable.getScene().getWindow().getX(), event.getY()+recordertable.getScene().getY()+recordertable.getScene().getWindow().getY());
					// Clearing and then selecting by index leaves exactly that one row selected
					// after the click.
					tb.getSelectionModel().clearSelection();
					tb.getSelectionModel().select(index);

				}

			}
		});

		recordertab.setContent(recordertable);


		domtable  = new TableView();
		domtable.setPadding(new Insets(5,5,5,5));


		TableColumn propertycol1 = new TableColumn("Tag");
		TableColumn valuecol1    = new TableColumn("Logical Name");	
		TableColumn informationcol1    = new TableColumn("");		

		propertycol1.prefWidthProperty().bind(domtable.widthProperty().divide(3)); 
		valuecol1.prefWidthProperty().bind(domtable.widthProperty().divide(3));
		informationcol1.prefWidthProperty().bind(domtable.widthProperty().divide(3));

		propertycol1.setCellValueFactory(new PropertyValueFactory<>("property"));
		valuecol1.setCellValueFactory(new PropertyValueFactory<>("value"));
		informationcol1.setCellValueFactory(new PropertyValueFactory<>(""));

		Callback<TableColumn<RecordedData, String>, TableCell<RecordedData, String>> cellFactory2 =new Callback<TableColumn<RecordedData, String>, TableCell<RecordedData, String>>() 
		{

			@Override
			public TableCell call(final TableColumn<RecordedData, String> param) 
			{
				final TableCell<RecordedData, String> cell = new TableCell<RecordedData, String>() {

					final ImageView btn = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
							"divinformation.png",16,16,true,true));


					@Override
					public void updateItem(String item, boolean empty) 
					{
						super.updateItem(item, empty);
						if (empty) 
						{
							setGraphic(null);
							setText(null);
						} 
						else 
						{
							setGraphic(btn);
							setText(null);

						}					

					}


				};
				cell.setStyle("-fx-alignment: CENTER;");
				return cell;
			}
		};


		informationcol1.setCellFactory(cellFactory2);


		domtable.getColumns().addAll(propertycol1,valuecol1,informationcol1);



		// Fixed at 300 pixels wide with wrapping, so long property lists grow downward instead of
		// widening the tooltip.
		spyobjectinformation = new Tooltip();
		spyobjectinformation.setAutoFix(true);
		spyobjectinformation.setAutoHide(true);
		spyobjectinformation.setMaxWidth(300);
		spyobjectinformation.setMinWidth(300);
		spyobjectinformation.setWrapText(true);



		domtable.setOnMouseMoved(new EventHandler<MouseEvent>()
		{





			@Override
			public void handle(MouseEvent event)
			{
				spyobjectinformation.hide();

			}
		});



		// A left click sets Driver.pausesnapshot, hides any open context menu and calls
		// getSpyDataAccordingToIndex, which sends the highlight request. Only column 2, the icon
		// column, shows the property text. The other branch builds the same text without showing
		// it and only reselects the row.
		domtable.setOnMouseClicked( new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent event) 
			{
				if(event.getButton().equals(MouseButton.PRIMARY))
				{
					Driver.pausesnapshot =true;
					if(ContextMenuUI.contextMenu!=null)
					{
						ContextMenuUI.contextMenu.hide();
					}

					TableView tb =  (TableView) event.getSource();
					if(tb.getSelectionModel().getSelectedCells().isEmpty()) return;
					TablePosition pos = (TablePosition)tb.getSelectionModel().getSelectedCells().get(0);
					int selectedcol = pos.getColumn();
					if(selectedcol==2)
					{

						int index  = tb.getSelectionModel().selectedIndexProperty().get();

						JSONObject selectstep  = getSpyDataAccordingToIndex(index);
						StringBuilder datas = new StringBuilder();
						// The loop reads a key before it checks hasNext, so it expects a non-null
						// object with at least one key. Each entry becomes "key  =  value".
						// "parent" is skipped, and "sahiText" is shown as "innerText  =  value".
						Iterator<?>i = selectstep.keys();
						do
						{
							String k= i.next().toString();
							String data =null;
							try {
								if(!k.equals("parent"))
								{
									if(k.equals("sahiText"))
									{
										data="innerText "+" = "+" "+selectstep.getString(k);
										datas.append(data+"\n");
									}
									else {
										data=k+"  =  "+selectstep.getString(k);
										datas.append(data+"\n");

									}

								}
							} 
							catch (JSONException e)
							{
								// A key whose value getString rejects is left out of the text
								// after its stack trace is printed.
								e.printStackTrace();
							}
						}
						while (i.hasNext());

						spyobjectinformation.setText(datas.toString());
						spyobjectinformation.show(mainstage, event.getX()+domtable.getScene().getX()+domtable.getScene().getWindow().getX(), event.getY()+domtable.getScene().getY()+domtable.getScene().getWindow().getY());
						tb.getSelectionModel().clearSelection();
						tb.getSelectionModel().select(index);
					}
					else
					{
						int index  = tb.getSelectionModel().selectedIndexProperty().get();
						JSONObject selectstep  = getSpyDataAccordingToIndex(index);
						StringBuilder datas = new StringBuilder();
						Iterator<?>i = selectstep.keys();
						do
						{
							String k= i.next().toString();
							String data =null;
							try 
							{
								if(!k.equals("parent"))
								{
									if(k.equals("sahiText"))
									{
										data="innerText "+" = "+" "+selectstep.getString(k);
										datas.append(data+"\n");
									}
									else 
									{
										data=k+"  =  "+selectstep.getString(k);
										datas.append(data+"\n");

									}

								}
							} 
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						while (i.hasNext());
						tb.getSelectionModel().clearSelection();
						tb.getSelectionModel().select(index);
					}
				}
				else if (event.getButton().equals(MouseButton.SECONDARY)) 
				{
					// A right click takes the row from the selection model and clears
					// Driver.switchtospytab. It then passes tagName and type to the context-menu
					// builder, using "" for each when absent; JSON and builder failures are
					// ignored.
					TableView tb =  (TableView) event.getSource();
					int index  = tb.getSelectionModel().selectedIndexProperty().get();
					Driver.switchtospytab =false;
					JSONObject spyobject = getSpyDataAccordingToIndex(index);
					String tagame =""; 
					String type="";
					try 
					{
						if(spyobject!=null && spyobject.has("tagName"))
						{
							 tagame = spyobject.getString("tagName");
						}
						if(spyobject!=null && spyobject.has("type"))
						{
							type = spyobject.getString("type");
						}
					} 
					catch (JSONException e)
					{
					}

					try
					{
						ContextMenuKeywords.initializeContextMenuUI(tagame,type);
					}
					catch(Exception e)
					{	
					}

					if(ContextMenuUI.contextMenu!=null)
					{
						ContextMenuUI.contextMenu.hide();
					}
					// The fresh menu is shown at the pointer only when both the recording and spy
					// APIs are marked started; otherwise it stays hidden.
					if(Driver.recordingapistarted && Driver.spyapistarted)
					{
						ContextMenuUI.contextMenu.show(domtable, event.getScreenX(), event.getScreenY());	
					}

				}
			}
		});

		domtab.setContent(domtable);

		tabpane.getTabs().addAll(recordertab,spytab,domtab);
		Tooltip snapshottooltip = new Tooltip();
		Tooltip addobjecttooltip = new Tooltip();
		Tooltip setpivottooltip = new Tooltip();
		Tooltip stopbuttontooltip = new Tooltip();

		snapshottooltip.setText("Capture Image To Add Into The Existing Object");
		addobjecttooltip.setText("Add Object To Object Repository");
		setpivottooltip.setText("Set Pivot To Element");
		stopbuttontooltip.setText("Stop & Save Recording");

		ImageView cropimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"crop.png",16,16,true,true));
		ImageView plusimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"plus.png",16,16,true,true));
		ImageView anchorimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"anchor.png",16,16,true,true));
		ImageView stopimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"stop.png",16,16,true,true));

		snapshotbutton = new Button("",cropimage);
		snapshotbutton.setTooltip(snapshottooltip);
		addobjectbutton = new Button("",plusimage);
		addobjectbutton.setTooltip(addobjecttooltip);
		addobjectbutton.setDisable(true);
		setpivotbutton = new Button("",anchorimage);
		setpivotbutton.setTooltip(setpivottooltip);
		final Button stopbutton =  new Button("",stopimage);
		stopbutton.setTooltip(stopbuttontooltip);


		// Polls every 400 ms for the result of an add-object request. It reacts only while
		// addobjecttoorflag is set and a message has arrived. Both branches clear the flag and the
		// message, so one request yields at most one dialog. The dialog is built inside
		// Platform.runLater because this is not the FX thread.
		Thread t1 = new Thread(new Runnable() {	
			@Override
			public void run() {
				while(true)
				{
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(addobjecttoorflag)
					{

						// The success branch also resets status to false, so whoever reports the
						// next result must set status to true again for it to count as a success.
						// The error branch keeps status false.
						if(status&&message!=null)
						{
							addobjecttoorflag=false;
							message=null;
							status = false;
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									Alert alert = new Alert(Alert.AlertType.INFORMATION,"Object Added SuccessFully",ButtonType.OK);
									alert.initStyle(StageStyle.UTILITY);
									alert.initOwner(mainstage);
									alert.setTitle("Add To OR");
									Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
									// The dialog is centered horizontally, and vertically it sits
									// 102 pixels above the screen's middle. On a 1920x1080 screen
									// with a 360-wide pane, x = 960 - 180 = 780 and y = 540 - 102
									// = 438.
									alert.setX(primaryScreenBounds.getWidth()/ 2 - alert.getDialogPane().getWidth() / 2);
									alert.setY(primaryScreenBounds.getHeight()/ 2 - 102);
									Button okbutton = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
									ImageView okbuttonimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator
											+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"tick.png",16,16,true,true));
									okbutton.setGraphic(okbuttonimage);
									alert.showAndWait();
								}
							});
						}
						else if(!status&&message!=null)
						{
							addobjecttoorflag=false;


							// The text is copied into a final local before the shared field is
							// cleared, because the dialog runs later on the FX thread.
							final String errormessage = message;
							message=null;
							Platform.runLater(new Runnable() {
								@Override
								public void run() 
								{							
									Alert alert = new Alert(Alert.AlertType.INFORMATION,errormessage,ButtonType.OK);
									alert.initStyle(StageStyle.UTILITY);
									alert.initOwner(mainstage);
									alert.setTitle("Add To OR");
									alert.setContentText(errormessage);
									Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
									alert.setX(primaryScreenBounds.getWidth()/ 2 - alert.getDialogPane().getWidth() / 2);
									alert.setY(primaryScreenBounds.getHeight()/ 2 - 102);
									Button okbutton = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
									ImageView okbuttonimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator
											+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"tick.png",16,16,true,true));
									okbutton.setGraphic(okbuttonimage);					
									alert.show();

								}
							});
						}
					}
				}
			}
		});
		t1.start();


		// Every 500 ms this checks Driver.forcefullstop. When it is set, the FX thread replaces
		// the tabs and footer with an indeterminate progress bar, disables all four toolbar
		// buttons, centers the window and posts the "stoprecording" command. The flag is cleared
		// inside that runnable.
		Thread t = new Thread(new Runnable() 
		{	
			@Override
			public void run() {
				while(true)
				{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(Driver.forcefullstop)
					{
						Platform.runLater(new Runnable() 
						{
							@Override
							public void run() 
							{
								int height =0;
								minimizebutton.setVisible(false);
								maxbutton.setVisible(false);
								// This removes the tab pane and footer from the main area.
								mainborderpane.getChildren().remove(tabpane);
								mainborderpane.getChildren().remove(footerpanel);						
								ProgressBar progressbar = new ProgressBar();
								// A negative progress value makes the bar indeterminate, animating
								// with no fixed percentage.
								progressbar.setProgress(-1f);
								progressbar.getStyleClass().add("orange-bar");
								mainborderpane.setCenter(progressbar);
								height += titlebarholder.getHeight();
								height += buttonholder.getHeight();
								// The stage height is summed from the title bar, the button bar
								// and the progress bar plus 20 pixels of slack.
								height += progressbar.getHeight()+20;
								mainstage.setHeight(height);
								addobjectbutton.setDisable(true);
								snapshotbutton.setDisable(true);
								setpivotbutton.setDisable(true);
								stopbutton.setDisable(true);
								Rectangle2D screenbounds = Screen.getPrimary().getVisualBounds();
								mainstage.setX(screenbounds.getWidth()/ 2 - mainstage.getWidth() / 2);
								mainstage.setY(screenbounds.getHeight()/ 2 - mainstage.getHeight()/ 2);
								Driver.saascommand="stoprecording";
								Driver.forcefullstop=false;


							}
						});
					}
				}
			}
		});
		t.start();

		// Asks for confirmation first. YES shrinks the width back to 300 if the window is
		// enlarged, sets Driver.killrecorder and raises Driver.forcefullstop, which the polling
		// thread above acts on within about 500 ms. NO just closes the dialog.
		stopbutton.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) {

				Alert confirmationdialog = new Alert(Alert.AlertType.CONFIRMATION,"Do you want to Stop & Save the recorded steps?",ButtonType.YES,ButtonType.NO);
				confirmationdialog.initOwner(mainstage);
				confirmationdialog.initStyle(StageStyle.UTILITY);
				confirmationdialog.setTitle("OpKey Smart Recorder");
				ImageView dialogimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator
						+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"stopconfirmation.gif",250,59,true,true));
				confirmationdialog.setGraphic(dialogimage);
				confirmationdialog.getDialogPane().setPrefWidth(mainstage.getWidth()-20);
				confirmationdialog.getDialogPane().setMaxWidth(280);
				ImageView yesbuttonimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator
						+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"tick.png",16,16,true,true));

				ImageView nobuttonimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator
						+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+"cross.png",16,16,true,true));

				Button yesbutton = (Button)confirmationdialog.getDialogPane().lookupButton(ButtonType.YES);
				Button nobutton = (Button)confirmationdialog.getDialogPane().lookupButton(ButtonType.NO);
				yesbutton.setGraphic(yesbuttonimage);
				nobutton.setGraphic(nobuttonimage);

				Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
				confirmationdialog.setX(primaryScreenBounds.getWidth()/ 2 - confirmationdialog.getDialogPane().getWidth() / 2);
				confirmationdialog.setY(primaryScreenBounds.getHeight()/ 2 - 102);

				Optional<ButtonType> result = confirmationdialog.showAndWait();
				if (result.get() == ButtonType.YES)
				{

					if(maxrestatus==1)
					{
						mainstage.setWidth(300);
						
					}
					Driver.killrecorder =true;
					Driver.forcefullstop=true;

				}
				else
				{
					confirmationdialog.close();
				}

			}
		});
		snapshotbutton.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) {		
				// Hands off entirely to ORSnapshot; this window keeps no state for the snapshot.
				ORSnapshot.startSnapshot();


			}
		});



		// Posts the command and then arms addobjecttoorflag, so the polling thread waits for the
		// message and status that answer it.
		addobjectbutton.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) {
				Driver.saascommand="addobjecttoor";
				addobjecttoorflag=true;

			}
		});

		setpivotbutton.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) {
				Driver.saascommand="setpivot";


			}
		});
		// Minimizing hides the maximize button, swaps the tabs and footer for the compact table
		// and docks the window at the bottom-right of the visual bounds. Restoring moves it to
		// (50,50) at height 350 and puts the tabs and footer back.
		minimizebutton.setOnAction(new EventHandler<ActionEvent>() {						
			@Override
			public void handle(ActionEvent event) 
			{
				double height =0;
				if(minimizestatus==0)
				{
					maxbutton.setVisible(false);
					minimizestatus=1;
					ImageView minimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
							"restore.png",16,16,true,true));

					minimizebutton.setGraphic(minimage);
					Tooltip minimizebuttonltip = new Tooltip();
					minimizebuttonltip.setText("Click to Restore");
					minimizebutton.setTooltip(minimizebuttonltip);							
					mainborderpane.getChildren().remove(tabpane);
					mainborderpane.getChildren().remove(footerpanel);
					mainborderpane.setCenter(minimizerecordingtable);
					// The height is three title-bar heights plus two button-bar heights. With a 30
					// px title bar and a 40 px button bar: 3*30 + 2*40 = 170.
					height += titlebarholder.getHeight();
					height += buttonholder.getHeight();
					height += buttonholder.getHeight();		
					height += titlebarholder.getHeight();
					height += titlebarholder.getHeight();
					mainstage.setHeight(height);
					Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
					// On visual bounds (0,0,1920,1040), a 300 px title bar and height 170, the
					// window lands at x = 1920 - 300 - 5 = 1615 and y = 1040 - 170 = 870.
					mainstage.setX(primaryScreenBounds.getMinX()+primaryScreenBounds.getWidth()-titlebarholder.getWidth()-5);
					mainstage.setY(primaryScreenBounds.getMinY()+primaryScreenBounds.getHeight()-height);

				}
				else
				{
					maxbutton.setVisible(true);
				 minimizestatus=0;
				ImageView minimage = new ImageView(new Image("File:"+Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"images"+File.separator+
						"minimize.png",16,16,true,true));

				minimizebutton.setGraphic(minimage);
				Tooltip minimizebuttonltip = new Tooltip();
				minimizebuttonltip.setText("Click to Minimize");
				minimizebutton.setTooltip(minimizebuttonltip);							
				mainstage.setX(50);
				mainstage.setY(50);
				mainborderpane.getChildren().remove(minimizerecordingtable);
				mainborderpane.setCenter(tabpane);
				mainborderpane.setBottom(footerpanel);	
				mainstage.setHeight(350);
				}
			}
		});

		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);



		// On macOS the snapshot button is left out of the toolbar, so its handler cannot be
		// triggered there.
		if(Utils.isMac())
		{
			buttonholder.getChildren().addAll(logoholder,spacer,addobjectbutton,setpivotbutton,stopbutton);
		}
		else
		{
			buttonholder.getChildren().addAll(logoholder,spacer,snapshotbutton,addobjectbutton,setpivotbutton,stopbutton);
		}
		
		buttonholder.setPadding(new Insets(3,3,3,3));
		buttonholder.setStyle(UICSS.hboxbackground);
		mainborderpane.setCenter(tabpane);
		mainborderpane.setBottom(footerpanel);

		root =  new StackPane();
		mainholder.getChildren().addAll(buttonholder,mainborderpane);
		root.getChildren().add(mainholder);
		// 300x350 matches the normal size the maximize button restores to.
		scene = new Scene(root,300,350);
		primaryStage.setTitle("OpkeyRecorder");
		primaryStage.setAlwaysOnTop(true);
		// The stylesheet is loaded from a file under basepath as a file URI, replacing any sheets
		// already on the scene.
		File f = new File(Dashboard.basepath+File.separator+"htdocs"+File.separator+"spr"+File.separator+"css"+File.separator+"Companion.css");
		String fileURI = f.toURI().toString();
		scene.getStylesheets().clear();
		scene.getStylesheets().add(fileURI);

		scene.setOnMouseExited(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent event)
			{

				if(imageinformation.isShowing())
				{

				}
			}
		});

		primaryStage.setScene(scene);
		// These caps bound every size set elsewhere in this class, including the 399x449 enlarged
		// size.
		primaryStage.setMaxHeight(450);
		primaryStage.setMaxWidth(400);

		// The static stage and title are set only here, so earlier use of mainstage from the
		// polling threads or static helpers would find null.
		mainstage =primaryStage;
		title= primaryStage.getTitle();
		// The stage ends start hidden; the context-menu UI is started afterwards.
		primaryStage.hide();
		ContextMenuUI.start();

	}

	public static void main(String[] args) 
	{

		// launch creates the Application instance and calls start on the JavaFX application
		// thread.
		launch(args);

	}


}
