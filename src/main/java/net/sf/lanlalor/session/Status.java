package net.sf.lanlalor.session;

/** How a played step ended. */
public enum Status {
	SUCCESS, FAILURE, ERROR
}
