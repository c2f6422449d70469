package net.sf.lanlalor.playback;

import java.util.ArrayList;

/** A script to play: its text, and the scripts that included it. */
public abstract class SahiScript {
	protected final ArrayList<String> parents;
	private final String script;

	protected SahiScript(ArrayList<String> parents, String script) {
		this.parents = parents;
		this.script = script;
	}

	/** The script's text, as its file or URL holds it. */
	public String getScript() {
		return script;
	}

	/** Bare calls of the browser API, such as _click(...), become calls on the _sahi object. */
	public static String modifyFunctionNames(String script) {
		return script.replaceAll("(?<![\\w$.])(_[A-Za-z]\\w*)(\\s*\\()", "_sahi.$1$2");
	}
}
