package net.sf.lanlalor.test;

import java.util.ArrayList;
import java.util.List;

import net.sf.lanlalor.util.BrowserType;

public class BrowserLauncher {
	public BrowserLauncher(String path, String processName, String options, boolean useSystemProxy) {
	}

	public static BrowserType getBrowserConf(String name) {
		return null;
	}

	public static List<String> getBrowsersList() {
		return new ArrayList<String>();
	}

	public void openURL(String url) throws Exception {
	}

	public void kill() {
	}
}
