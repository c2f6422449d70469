package net.sf.lanlalor.rhino;

import java.util.LinkedList;

import net.sf.lanlalor.session.Status;

/**
 * The steps queued for a session's browser. The browser takes them one at a time (takeStep) and
 * reports how each ended (stepDone); an error or a failure stops the runner.
 */
public class ScriptRunner {
	private final LinkedList<String> steps = new LinkedList<String>();
	private String browserJS = "";
	private boolean stepRunning = false;
	private boolean stopped = false;
	private Status status = Status.SUCCESS;
	private String browserException;

	public synchronized void setStep(String step, String debugInfo) {
		steps.add(step);
	}

	public synchronized void setBrowserJS(String browserJS) {
		this.browserJS = browserJS == null ? "" : browserJS;
	}

	/** True when every queued step has been taken and reported. */
	public synchronized boolean doneStep(String stepId) {
		return steps.isEmpty() && !stepRunning;
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	public synchronized Status getStatus() {
		return status;
	}

	public synchronized String getBrowserException() {
		return browserException;
	}

	/** The next step for the browser, after the browser JS; "" when none waits. */
	public synchronized String takeStep() {
		if (stopped || steps.isEmpty()) return "";
		stepRunning = true;
		return browserJS + steps.removeFirst();
	}

	public synchronized void stepDone(Status status, String browserException) {
		stepRunning = false;
		this.status = status;
		this.browserException = browserException;
		if (status != Status.SUCCESS) stopped = true;
	}
}
