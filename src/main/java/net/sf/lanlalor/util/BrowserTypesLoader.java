package net.sf.lanlalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.sf.lanlalor.config.Configuration;
import net.sf.lanlalor.request.HttpRequest;

/**
 * The browsers of this system (windows, mac, else linux), read from config/browser_types.properties
 * where each is given as &lt;system&gt;.&lt;name&gt;.path, .processName, .options and .useSystemProxy.
 */
public class BrowserTypesLoader {
	private static final String BROWSER_TYPES_FILE = "browser_types.properties";
	private static Map<String, BrowserType> browserTypes;

	/** The browsers by name, read once; reload reads the file again. */
	public static synchronized Map<String, BrowserType> getAvailableBrowserTypes(boolean reload) {
		if (browserTypes == null || reload) browserTypes = load();
		return browserTypes;
	}

	/** The browser type that the request's browserType parameter names, or null. */
	public BrowserType getBrowserType(HttpRequest request) {
		String name = request.getParameter("browserType");
		return name == null ? null : getAvailableBrowserTypes(false).get(name);
	}

	private static Map<String, BrowserType> load() {
		String system = Utils.isWindows() ? "windows." : Utils.isMac() ? "mac." : "linux.";
		Properties properties = new Properties();
		File file = new File(Configuration.getConfigPath(), BROWSER_TYPES_FILE);
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Configuration.getLogger(BrowserTypesLoader.class.getName()).warning("Could not read " + file + ": " + e.getMessage());
		}
		Map<String, BrowserType> types = new TreeMap<String, BrowserType>();
		for (String key : properties.stringPropertyNames()) {
			if (!key.startsWith(system) || !key.endsWith(".path")) continue;
			String name = key.substring(system.length(), key.length() - ".path".length());
			String prefix = system + name + ".";
			types.put(name, new BrowserType(name, properties.getProperty(key), properties.getProperty(prefix + "processName", ""),
					properties.getProperty(prefix + "options", ""), Boolean.parseBoolean(properties.getProperty(prefix + "useSystemProxy"))));
		}
		return types;
	}
}
