package net.sf.lanlalor.ui;

import javafx.beans.property.SimpleStringProperty;

/** A row of the Dom table: an element's tag and logical name. */
public class DomData {
	private final SimpleStringProperty property;
	private final SimpleStringProperty value;

	public DomData(String property, String value) {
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
