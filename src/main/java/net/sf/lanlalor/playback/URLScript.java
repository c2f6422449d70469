/*
 * Fetches a script's text from a URL and decodes it as UTF-8 for SahiScript.
 */
package net.sf.lanlalor.playback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.sf.lanlalor.util.Utils;

/** A script read from its URL. */
public class URLScript extends SahiScript {
	public URLScript(String url, ArrayList<String> parents) {
		super(parents, new String(Utils.readURL(url), StandardCharsets.UTF_8));
	}
}
