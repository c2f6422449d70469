/*
 * Swing dialog for choosing Normal or Salesforce recording, or for closing the recorder.
 * showSelectorType builds one shared dialog, centres it and keeps its buttons disabled for 3.5
 * seconds. Each recording button sets Driver.recordingmode, launches the browser, starts
 * recording, then hides the dialog and sets status. The Salesforce button also rebuilds
 * ContextMenuUI's menu to include the Salesforce keywords.
 */
package net.sf.lanlalor.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.sf.lanlalor.command.Driver;

/**
 * This is for choosing the recording type.
 * 
 */
public class RecorderTypeSelector extends JDialog {

	/**
	 * -1 until a recording type has been chosen, then 0.
	 */
	public static int status = -1;
	private static JPanel contentPanel = new JPanel();
	public static RecorderTypeSelector dialog;
	
	
	/**
	 * Show record type selection dialog
	 */
	public static void showSelectorType() {
		try {
			 // The dialog is only built when none exists. dialog is never set back to null here,
			 // so later calls do nothing.
			 if (dialog == null) {
					
					dialog = new RecorderTypeSelector();
					dialog.setDefaultCloseOperation(
				             JFrame.DO_NOTHING_ON_CLOSE);
					// A dialog built with the default constructor is modeless, so setVisible
					// returns and the centring code below still runs.
					dialog.setVisible(true);
					// sets the frame to screen middle
					Dimension dim = Toolkit.getDefaultToolkit()
								.getScreenSize();
					int w = dialog.getSize().width;
				    int h = dialog.getSize().height;
				    // Example: on a 1920x1080 screen a 183x141 dialog goes to x = 1737/2 = 868 and
				    // y = 939/2 = 469.
				    int x = (dim.width-w)/2;
				    int y = (dim.height-h)/2;  
					
				    
				    for (int i=0; i<contentPanel.getComponentCount(); i++){
				        Component comp = contentPanel.getComponent(i);
				        comp.setEnabled(false);
				    }
				    
					dialog.setLocation(x, y);
					// The calling thread sleeps with every button disabled, so no choice can be
					// made in the first 3.5 seconds.
					Thread.sleep(3500);
					
				    for (int i=0; i<contentPanel.getComponentCount(); i++){
				        Component comp = contentPanel.getComponent(i);
				        comp.setEnabled(true);
				    }
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public RecorderTypeSelector() {
		setEnabled(true);
		setAlwaysOnTop(true);
		this.setResizable(false);
		setTitle("Choose Recording type");
		setBounds(100, 100, 183, 141);
		// A null layout means every child is placed by its own setBounds.
		getContentPane().setLayout(null);
		contentPanel.setBackground(SystemColor.text);
		contentPanel.setBounds(0, 0, 177, 112);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		
		JButton btnNormal = new JButton("");
		btnNormal.setIcon(new ImageIcon(RecorderTypeSelector.class.getResource("/net/sf/lanlalor/resources/webnormal.png")));
		btnNormal.setToolTipText("Start Normal Recording");
		btnNormal.setBounds(10, 11, 63, 47);
		btnNormal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Driver.recordingmode="NORMAL";
				try {
					// The browser is launched before recording starts. status changes and the
					// dialog hides only if both calls succeed; on an exception the dialog stays
					// open.
					new Driver().launchBrowser(Driver.globalRequestFromClient);
					new Driver().record(Driver.globalRequestFromClient);				
					dialog.setVisible(false);
					status = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contentPanel.setLayout(null);
		contentPanel.add(btnNormal);
		
		JButton btnSalesforce = new JButton("");
		btnSalesforce.setToolTipText("Start Salesforce Recording");
		btnSalesforce.setIcon(new ImageIcon(RecorderTypeSelector.class.getResource("/net/sf/lanlalor/resources/salesforce.png")));
		btnSalesforce.setBounds(104, 11, 63, 47);
		btnSalesforce.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Driver.recordingmode="SALESFORCE";
				try {
					new Driver().launchBrowser(Driver.globalRequestFromClient);
					new Driver().record(Driver.globalRequestFromClient);
					// Clearing and adding all five menus again puts the Salesforce menu on a
					// context menu that may have been built in normal mode.
					// ContextMenuUI.contextMenu must exist by this point.
					ContextMenuKeywords.initializeContextMenuUI("","");
					 ContextMenuUI.contextMenu.getItems().clear();
					 ContextMenuUI.contextMenu.getItems().addAll(ContextMenuUI.generalmenu,ContextMenuUI.actionmenu,ContextMenuUI.getmenu,ContextMenuUI.verifymenu,ContextMenuUI.salesforcemenu);	
					dialog.setVisible(false);
					status = 0;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		contentPanel.add(btnSalesforce);
		
		JButton btnClose = new JButton("");
		btnClose.setToolTipText("Close Recorder");
		btnClose.setIcon(new ImageIcon(RecorderTypeSelector.class.getResource("/net/sf/lanlalor/resources/process-stop.png")));
		// Close only sets the stop command and hides the dialog, so status stays at -1.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Driver.saascommand="stoprecording";
				dialog.setVisible(false);
			}
		});
		btnClose.setBounds(67, 69, 44, 32);
		contentPanel.add(btnClose);
	}

	public static void main(String[] args) {
		showSelectorType();
	}
}
