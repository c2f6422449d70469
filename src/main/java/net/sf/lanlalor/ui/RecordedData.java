/*
 * Table row of three string properties (step, object and data) that is read through plain getters.
 */
package net.sf.lanlalor.ui;

import javafx.beans.property.SimpleStringProperty;

public class RecordedData {
	
	SimpleStringProperty step; 
	SimpleStringProperty object; 
	SimpleStringProperty data; 

	public RecordedData(String step,String object,String data) {
		this.step=new SimpleStringProperty(step);
		this.object=new SimpleStringProperty(object);
		this.data=new SimpleStringProperty(data);
	}
	
	public String getStep() {
		
		return this.step.get();
	}
	public String getObject() {
		String objectname=this.object.get();
		// Removes every CR and LF, so "Login\r\nButton" reads as "LoginButton".
		objectname=objectname.replaceAll("(\\r|\\n)", "");
		return objectname;
	}
	public String getData() {
		return this.data.get();
	}
	
}
