package net.sf.lanlalor.playback;

import java.util.ArrayList;

import net.sf.lanlalor.util.Utils;

/** A script read from its file. */
public class FileScript extends SahiScript {
	public FileScript(String fileName, ArrayList<String> parents) {
		super(parents, Utils.readFileAsString(fileName));
	}
}
