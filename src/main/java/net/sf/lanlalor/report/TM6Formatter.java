/*
 * Builds a plain text report: the script name and counts, a blank line, then one tab-separated
 * line per result.
 */
package net.sf.lanlalor.report;

import java.util.List;

/** A plain text report: the script's counts, then one line per result (status, step, message). */
public class TM6Formatter implements Formatter {
	public String getFileName(String fileName) {
		return fileName + ".txt";
	}

	public String getHeader() {
		return "";
	}

	public String getResultData(List<TestResult> results) {
		StringBuilder sb = new StringBuilder();
		for (TestResult result : results) {
			// A failed step gives a line such as "FAILURE\tclick\tnot found".
			sb.append(result.getType()).append('\t').append(result.getMessage());
			// The third column appears only when failureMsg is non-null, which TestResult's
			// contract ties to failures and errors.
			if (result.getFailureMsg() != null) sb.append('\t').append(result.getFailureMsg());
			sb.append('\n');
		}
		return sb.toString();
	}

	public String getSummaryHeader() {
		return "";
	}

	public String getSummaryData(TestSummary testSummary) {
		return "Script: " + testSummary.getScriptName() + "\nTests: " + testSummary.getTestCount() + "\nFailures: "
				+ testSummary.getFailureCount() + "\nErrors: " + testSummary.getErrorCount() + "\n";
	}

	public String getSummaryFooter() {
		return "\n";
	}

	public String getStartScript() {
		return "";
	}

	public String getStopScript() {
		return "";
	}

	public String getFooter() {
		return "";
	}

	public String getSuiteLogFileName() {
		return "suite.txt";
	}
}
