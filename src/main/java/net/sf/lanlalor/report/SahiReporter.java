package net.sf.lanlalor.report;

import java.util.List;

import net.sf.lanlalor.test.TestLauncher;

public abstract class SahiReporter {
	protected final String logDir;
	protected final Formatter formatter;

	public SahiReporter(String logDir, Formatter formatter) {
		this.logDir = logDir;
		this.formatter = formatter;
	}

	public abstract void generateSuiteReport(List<TestLauncher> tests);

	public abstract boolean createSuiteLogFolder();
}
