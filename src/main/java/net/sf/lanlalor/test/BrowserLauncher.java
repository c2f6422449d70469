package net.sf.lanlalor.test;

import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.sf.lanlalor.util.BrowserType;
import net.sf.lanlalor.util.BrowserTypesLoader;
import net.sf.lanlalor.util.ProxySwitcher;
import net.sf.lanlalor.util.Utils;

/**
 * Starts a browser on a URL and ends it. One that relies on the system proxy gets this program
 * as the system proxy while it runs. The process name is not needed: kill ends the process that
 * openURL started and its children.
 */
public class BrowserLauncher {
	private final String path;
	private final String options;
	private final boolean useSystemProxy;
	private Process process;

	public BrowserLauncher(String path, String processName, String options, boolean useSystemProxy) {
		this.path = path;
		this.options = options;
		this.useSystemProxy = useSystemProxy;
	}

	/** The browser of that name in config/browser_types.properties, or null. */
	public static BrowserType getBrowserConf(String name) {
		return name == null ? null : BrowserTypesLoader.getAvailableBrowserTypes(false).get(name);
	}

	public static List<String> getBrowsersList() {
		return new ArrayList<String>(BrowserTypesLoader.getAvailableBrowserTypes(false).keySet());
	}

	public void openURL(String url) throws Exception {
		if (useSystemProxy) ProxySwitcher.setSahiAsProxy();
		List<String> command = new ArrayList<String>();
		command.add(expand(path));
		command.addAll(Arrays.asList(Utils.getCommandTokens(options)));
		command.add(url);
		process = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
	}

	/** Ends the browser and its child processes, waiting a while for it to exit. */
	public void kill() {
		List<ProcessHandle> children = process.descendants().collect(Collectors.toList());
		process.destroy();
		children.forEach(ProcessHandle::destroy);
		try {
			process.waitFor(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (useSystemProxy) ProxySwitcher.revertSystemProxy();
	}

	/** The path with $ProgramFiles (x86) and $ProgramFiles, the Windows folders, filled in. */
	private static String expand(String path) {
		String programFilesX86 = System.getenv("ProgramFiles(X86)");
		String programFiles = System.getenv("ProgramFiles");
		if (programFilesX86 != null) path = path.replace("$ProgramFiles (x86)", programFilesX86);
		if (programFiles != null) path = path.replace("$ProgramFiles", programFiles);
		return path;
	}
}
