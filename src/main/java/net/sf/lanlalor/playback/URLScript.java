package net.sf.lanlalor.playback;

import java.util.ArrayList;

public class URLScript extends SahiScript {
	public URLScript(String url, ArrayList<String> parents) {
		super(url, parents);
	}
}
