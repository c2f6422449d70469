package net.sf.lanlalor.ui;

/** A row of the Dom table: an element's tag (property) and logical name (value). */
public class DomData extends SpiedData {
	public DomData(String tag, String logicalName) {
		super(tag, logicalName);
	}
}
