package net.sf.lanlalor.util;

/** A browser that can be launched: its name, path, process name, options and proxy use. */
public class BrowserType {
	private String name, path, processName, options;
	private boolean useSystemProxy;

	public BrowserType(String name, String path, String processName, String options, boolean useSystemProxy) {
		this.name = name;
		this.path = path;
		this.processName = processName;
		this.options = options;
		this.useSystemProxy = useSystemProxy;
	}

	public String name() { return name; }
	public String path() { return path; }
	public String processName() { return processName; }
	public String options() { return options; }
	public boolean useSystemProxy() { return useSystemProxy; }
}
