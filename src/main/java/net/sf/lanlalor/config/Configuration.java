/*
 * Holds the program's settings in static fields. init must run once after Dashboard.basepath is
 * set: it reads config/settings.properties into a fresh Properties and takes the port from it.
 * Until then, and when the file can't be read, every getter returns its default. Paths derive from
 * the install folder, and user paths from the user data folder beneath it.
 */
package net.sf.lanlalor.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import net.sf.lanlalor.ui.Dashboard;

/**
 * The program's settings, read from config/settings.properties under the install folder
 * (Dashboard.basepath). Paths are resolved against that folder.
 */
public class Configuration {

	private static final String SETTINGS_FILE = "settings.properties";

	/** The port of the command server; the HTTPS bridge listens on globalport - 1. */
	public static int globalport = 9999;

	/**
	 * Replaced as a whole by init; before that it is empty, so the getters return their defaults.
	 */
	private static Properties settings = new Properties();
	private static String controllerMode;
	private static int timeBetweenSteps;

	public static void init() {
		// Loading into a new object and swapping it in afterwards means a missing or unreadable
		// file leaves empty settings, with only a warning logged.
		Properties loaded = new Properties();
		File file = new File(getConfigPath(), SETTINGS_FILE);
		try (InputStream in = new FileInputStream(file)) {
			loaded.load(in);
		} catch (IOException e) {
			getLogger(Configuration.class.getName()).warning("Could not read " + file + ": " + e.getMessage());
		}
		settings = loaded;
		// The value is trimmed before parsing. A value that is not a number throws
		// NumberFormatException out of init, and so out of main.
		globalport = Integer.parseInt(settings.getProperty("port", "9999").trim());
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	public static String getBaseDir() {
		return Dashboard.basepath;
	}

	public static String getConfigPath() {
		return getAbsolutePath("config");
	}

	public static String getHtdocsRoot() {
		// The trailing separator lets callers append a file name directly.
		return getAbsolutePath("htdocs") + File.separator;
	}

	public static String getAbsolutePath(String relativePath) {
		return new File(getBaseDir(), relativePath).getPath();
	}

	public static String getUserDataDir() {
		// user_data_dir is resolved against the install folder and defaults to "userdata".
		return getAbsolutePath(settings.getProperty("user_data_dir", "userdata"));
	}

	public static String getAbsoluteUserPath(String relativePath) {
		return new File(getUserDataDir(), relativePath).getPath();
	}

	/** The host (and port) under which browsers reach the command server. */
	public static String getCommonDomain() {
		// With no common_domain set and port 9999, this gives "localhost:9999".
		return settings.getProperty("common_domain", "localhost") + ":" + globalport;
	}

	public static String getVersion() {
		return settings.getProperty("version", "");
	}

	public static String getPacUrl() {
		return settings.getProperty("pac_url", "");
	}

	public static String getSSLPassword() {
		return settings.getProperty("ssl_password", "");
	}

	public static void setControllerMode(String mode) {
		controllerMode = mode;
	}

	public static void setTimeBetweenSteps(int time) {
		timeBetweenSteps = time;
	}
}
