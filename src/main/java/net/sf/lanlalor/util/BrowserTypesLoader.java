package net.sf.lanlalor.util;

import java.util.Map;
import java.util.TreeMap;

import net.sf.lanlalor.request.HttpRequest;

public class BrowserTypesLoader {
	public static Map<String, BrowserType> getAvailableBrowserTypes(boolean reload) {
		return new TreeMap<String, BrowserType>();
	}

	public BrowserType getBrowserType(HttpRequest request) {
		return null;
	}
}
