package net.sf.lanlalor.command;

import net.sf.lanlalor.request.HttpRequest;
import net.sf.lanlalor.response.HttpResponse;
import net.sf.lanlalor.response.SimpleHttpResponse;
import net.sf.lanlalor.session.Status;

/** Plays a session's steps in its browser. */
public class Player {

	/** Sends the browser that Driver_start opened on to its startUrl, in its session. */
	public HttpResponse autoJava(HttpRequest request) {
		request.session();
		HttpResponse response = new SimpleHttpResponse("");
		response.setStatus(302);
		response.setHeader("Location", request.getParameter("startUrl"));
		return response;
	}

	/**
	 * The browser's side of playback: status (success, failure or error) and message report how
	 * the step it took last ended; the answer is the next step to run, "" when none waits.
	 */
	public HttpResponse nextStep(HttpRequest request) {
		String status = request.getParameter("status");
		if (status != null) {
			request.session().getScriptRunner().stepDone(Status.valueOf(status.toUpperCase()), request.getParameter("message"));
		}
		return new SimpleHttpResponse(request.session().getScriptRunner().takeStep());
	}
}
