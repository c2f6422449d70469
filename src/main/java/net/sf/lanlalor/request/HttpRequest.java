package net.sf.lanlalor.request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.lanlalor.session.Session;

/**
 * A request to the command server: its query and form parameters, its body and its session. The
 * session is named by the opkeysid parameter, else by the opkeysid cookie.
 */
public class HttpRequest {
	public static final String SESSION_NAME = "opkeysid";

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final byte[] data;
	private final String sessionCookie;
	private Session session;

	public HttpRequest(String queryString, byte[] data, String contentType, String sessionCookie) {
		this.data = data;
		this.sessionCookie = sessionCookie;
		addParameters(queryString);
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			addParameters(new String(data));
		}
	}

	private void addParameters(String encoded) {
		if (encoded == null) return;
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!parameters.containsKey(key)) {
				parameters.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public byte[] data() {
		return data;
	}

	public Session session() {
		if (session == null) {
			String id = getParameter(SESSION_NAME);
			if (id == null) id = sessionCookie;
			session = Session.getInstance(id);
		}
		return session;
	}

	/** The session that this request used, or null when it used none. */
	public Session usedSession() {
		return session;
	}
}
