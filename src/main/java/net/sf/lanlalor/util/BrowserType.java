package net.sf.lanlalor.util;

public class BrowserType {
	private String name, path, processName, options;
	private boolean useSystemProxy;

	public String name() { return name; }
	public String path() { return path; }
	public String processName() { return processName; }
	public String options() { return options; }
	public boolean useSystemProxy() { return useSystemProxy; }
}
