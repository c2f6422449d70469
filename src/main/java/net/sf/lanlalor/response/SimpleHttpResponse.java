/*
 * Wraps text as a UTF-8 plain-text body; null gives an empty body.
 */
package net.sf.lanlalor.response;

import java.nio.charset.StandardCharsets;

/** A text answer. */
public class SimpleHttpResponse extends HttpResponse {
	public SimpleHttpResponse(String text) {
		data = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		setHeader("Content-Type", "text/plain; charset=UTF-8");
	}
}
