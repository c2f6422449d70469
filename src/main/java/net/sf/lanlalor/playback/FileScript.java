package net.sf.lanlalor.playback;

import java.util.ArrayList;

public class FileScript extends SahiScript {
	public FileScript(String fileName, ArrayList<String> parents) {
		super(fileName, parents);
	}
}
