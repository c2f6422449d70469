package net.sf.lanlalor.report;

import net.sf.lanlalor.session.Status;

/** How one step of a script ended. */
public class TestResult {
	private final String message;
	private final Status type;
	private final String failureMsg;

	/** message: the step; failureMsg: why it failed or erred, null on success. */
	public TestResult(String message, Status type, String failureMsg) {
		this.message = message;
		this.type = type;
		this.failureMsg = failureMsg;
	}

	public String getMessage() {
		return message;
	}

	public Status getType() {
		return type;
	}

	public String getFailureMsg() {
		return failureMsg;
	}
}
