/*
 * Counts a script's results once, at construction, for the formatters' summaries.
 */
package net.sf.lanlalor.report;

import java.util.List;

import net.sf.lanlalor.session.Status;

/** A script's name and the counts of its results. */
public class TestSummary {
	private final String scriptName;
	private int testCount, failureCount, errorCount;

	public TestSummary(String scriptName, List<TestResult> results) {
		this.scriptName = scriptName;
		// Every result counts as a test, and SUCCESS adds to nothing else; SUCCESS, FAILURE and
		// ERROR give 3 tests, 1 failure and 1 error.
		for (TestResult result : results) {
			testCount++;
			if (result.getType() == Status.FAILURE) failureCount++;
			if (result.getType() == Status.ERROR) errorCount++;
		}
	}

	public String getScriptName() {
		return scriptName;
	}

	public int getTestCount() {
		return testCount;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public int getErrorCount() {
		return errorCount;
	}
}
