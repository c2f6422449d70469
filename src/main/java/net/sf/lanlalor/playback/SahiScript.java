package net.sf.lanlalor.playback;

import java.util.ArrayList;

/** A script to play. */
public abstract class SahiScript {
	protected final String path;
	protected final ArrayList<String> parents;

	protected SahiScript(String path, ArrayList<String> parents) {
		this.path = path;
		this.parents = parents;
	}

	/** Bare calls of the browser API, such as _click(...), become calls on the _sahi object. */
	public static String modifyFunctionNames(String script) {
		return script.replaceAll("(?<![\\w$.])(_[A-Za-z]\\w*)(\\s*\\()", "_sahi.$1$2");
	}
}
