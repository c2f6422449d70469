package net.sf.lanlalor.ui;

import javafx.beans.property.SimpleStringProperty;

/** A row of the Spy table: one property of the spied element. */
public class SpiedData {
	private final SimpleStringProperty property;
	private final SimpleStringProperty value;

	public SpiedData(String property, String value) {
		this.property = new SimpleStringProperty(property);
		this.value = new SimpleStringProperty(value);
	}

	public String getProperty() {
		return property.get();
	}

	public String getValue() {
		return value.get();
	}
}
