/*
 * Reporter that uses TM6Formatter output, writes no suite report and creates no suite log folder.
 */
package net.sf.lanlalor.report;

import java.util.List;

import net.sf.lanlalor.test.TestLauncher;

public class TM6Reporter extends SahiReporter {
	public TM6Reporter(String logDir) {
		super(logDir, new TM6Formatter());
	}
	
	public void generateSuiteReport(List<TestLauncher> tests) {}

	public boolean createSuiteLogFolder() {
		return false;
	}
}
