/*
 * Holds the status, headers and body that the command server copies onto the servlet response;
 * subclasses fill these fields in their constructors.
 */
package net.sf.lanlalor.response;

import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the command server sends back: a status, headers and a body. */
public class HttpResponse {
	/**
	 * The defaults are status 200 and an empty body, never null.
	 */
	protected int status = 200;
	/**
	 * Insertion order is kept, and setHeader replaces an earlier value of the same exact name.
	 */
	protected final Map<String, String> headers = new LinkedHashMap<String, String>();
	protected byte[] data = new byte[0];

	public int status() {
		return status;
	}

	public Map<String, String> headers() {
		return headers;
	}

	public byte[] data() {
		return data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	protected static String contentType(String fileName) {
		// Lowercasing lets ".HTML" match. The explicit types take precedence over the JDK's guess,
		// and an unknown extension falls back to application/octet-stream.
		String name = fileName.toLowerCase();
		if (name.endsWith(".htm") || name.endsWith(".html")) return "text/html; charset=UTF-8";
		if (name.endsWith(".js")) return "application/javascript";
		if (name.endsWith(".css")) return "text/css";
		String guessed = URLConnection.guessContentTypeFromName(name);
		return guessed != null ? guessed : "application/octet-stream";
	}
}
