package net.sf.lanlalor.ui;

/** Inline styles of the companion window. */
public class UICSS {
	public static final String hboxbackground = "-fx-background-color: #f0f0f0;";
}
