/*
 * Static helpers used across the program: building paths, URL and JavaScript string escaping,
 * running external commands, splitting command lines, reading files and URLs, and taking the
 * timestamp out of a report's file name. The methods keep no state. quote builds on
 * escapeDoubleQuotesAndBackSlashes, and toJSON builds on quote. executeCommand is how WinRegistry
 * and ProxySwitcher call system tools.
 */
package net.sf.lanlalor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.lanlalor.report.SahiReporter;

public class Utils {

	public static String concatPaths(String base, String relative) {
		return new File(base, relative).getPath();
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String escapeDoubleQuotesAndBackSlashes(String s) {
		if (s == null) return null;
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added before a quote would be doubled too, so a"b would become a\\"b instead of a\"b.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** Runs the command to its end and answers what it printed, standard error included. */
	public static String executeCommand(String[] command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(command);
		// Merging standard error into standard output leaves one pipe to drain, so a full error
		// pipe cannot block the child.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// Reads until the process closes its output and only then waits, so a full pipe cannot
		// stall waitFor. The bytes are decoded with the platform charset.
		String output = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return output;
	}

	public static Process executeAndGetProcess(String[] command) throws Exception {
		return new ProcessBuilder(command).start();
	}

	/** Splits a command line at spaces; a part in double quotes stays one token. */
	public static String[] getCommandTokens(String commandLine) {
		List<String> tokens = new ArrayList<String>();
		// The quoted alternative is tried first, so "C:\Program Files\x.exe" -a b gives three
		// tokens: the path without its quotes, -a, and b.
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(commandLine);
		while (m.find()) {
			tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/** The date that a report's file name carries (SahiReporter.DATE_FORMAT), or null when it carries none. */
	public static Date getDateFromFileName(String fileName) {
		Matcher m = Pattern.compile("\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d_\\d\\d_\\d{3}").matcher(fileName);
		// The pattern's shape is a four-digit field, two-digit fields split by underscores (a
		// double one in the middle) and a three-digit tail. SimpleDateFormat.parse with a
		// ParsePosition returns null rather than throwing when the text does not fit the format.
		return m.find() ? new SimpleDateFormat(SahiReporter.DATE_FORMAT).parse(m.group(), new ParsePosition(0)) : null;
	}

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/** The string as a JavaScript string literal. */
	public static String quote(String s) {
		// Carriage returns and newlines become \r and \n escapes, so the literal stays on one
		// line.
		return "\"" + escapeDoubleQuotesAndBackSlashes(s).replace("\r", "\\r").replace("\n", "\\n") + "\"";
	}

	public static String readFileAsString(String fileName) {
		return readFileAsString(new File(fileName));
	}

	public static String readFileAsString(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The bytes at the URL, or null when they cannot be read. */
	public static byte[] readURL(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String replaceLocalhostWithMachineName(String url) {
		try {
			String machineName = InetAddress.getLocalHost().getHostName();
			return url.replaceFirst("//localhost(?=[:/]|$)", "//" + machineName);
		} catch (IOException e) {
			// UnknownHostException is an IOException, so an unresolvable local name leaves the URL
			// unchanged.
			return url;
		}
	}

	public static String toJSON(String[] values) {
		StringBuilder sb = new StringBuilder("[");
		// Example: {"a", "b\"c"} gives ["a","b\"c"] with the inner quote escaped. An empty array
		// gives [].
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(quote(values[i]));
		}
		return sb.append("]").toString();
	}
}
