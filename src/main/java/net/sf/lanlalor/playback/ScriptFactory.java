package net.sf.lanlalor.playback;

import java.util.ArrayList;

public class ScriptFactory {
	public SahiScript getScript(String fileName, ArrayList<String> parents) {
		return fileName.indexOf("http://") == 0 || fileName.indexOf("https://") == 0 ? new URLScript(fileName, parents) : new FileScript(fileName, parents);
	}

	
	/**
	 * Starts with an empty parents list so the new script has no ancestors.
	 */
	public SahiScript getScript(String fileName) {
		return getScript(fileName, new ArrayList<String>());
	}
	
}
