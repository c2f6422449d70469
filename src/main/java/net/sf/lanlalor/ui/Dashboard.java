package net.sf.lanlalor.ui;

/**
 * What the program shares about its install: the install folder (config/, htdocs/ and tools/ live
 * under it), the auto-config URL that ProxyFinder saved, and the native recorder's process.
 */
public class Dashboard {
	public static String basepath = System.getProperty("user.dir");
	public static String autoconfigurl;
	public static Process nativerecorder;
}
