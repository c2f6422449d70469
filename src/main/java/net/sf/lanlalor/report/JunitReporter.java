/*
 * Reporter that uses JUnitFormatter output, writes no suite report and creates no suite log
 * folder.
 */
package net.sf.lanlalor.report;

import java.util.List;

import net.sf.lanlalor.test.TestLauncher;

public class JunitReporter extends SahiReporter {
	
	public JunitReporter(String logDir) {
		super(logDir, new JUnitFormatter());
	}
	
	public void generateSuiteReport(List<TestLauncher> tests) {}

	public boolean createSuiteLogFolder() {
		return false;
	}
}
