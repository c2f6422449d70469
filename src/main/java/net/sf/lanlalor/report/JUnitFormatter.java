/*
 * Builds a JUnit-style XML report from the pieces SahiReporter concatenates in order. The summary
 * data supplies the testsuite's attributes between "<testsuite" and ">", and each result becomes
 * one testcase element. Message text passes through escape.
 */
package net.sf.lanlalor.report;

import java.util.List;

import net.sf.lanlalor.session.Status;

/** A JUnit XML report: a testsuite of one testcase per result, with failure or error marks. */
public class JUnitFormatter implements Formatter {
	public String getFileName(String fileName) {
		return "TEST-" + fileName + ".xml";
	}

	public String getHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	}

	public String getResultData(List<TestResult> results) {
		StringBuilder sb = new StringBuilder();
		for (TestResult result : results) {
			sb.append("\t<testcase name=\"").append(escape(result.getMessage())).append("\"");
			// A successful step closes itself; any other step gets a child failure or error
			// element.
			if (result.getType() == Status.SUCCESS) {
				sb.append("/>\n");
			} else {
				// Anything but FAILURE, that is ERROR, is marked "error"; the type attribute is
				// the enum name, such as FAILURE.
				String mark = result.getType() == Status.FAILURE ? "failure" : "error";
				sb.append(">\n\t\t<").append(mark).append(" message=\"").append(escape(result.getFailureMsg()))
						.append("\" type=\"").append(result.getType()).append("\"/>\n\t</testcase>\n");
			}
		}
		return sb.toString();
	}

	public String getSummaryHeader() {
		return "<testsuite";
	}

	/**
	 * For example, this yields <testsuite name="a.sah" tests="3" failures="1" errors="0"> once the
	 * header and footer are added.
	 */
	public String getSummaryData(TestSummary testSummary) {
		return " name=\"" + escape(testSummary.getScriptName()) + "\" tests=\"" + testSummary.getTestCount()
				+ "\" failures=\"" + testSummary.getFailureCount() + "\" errors=\"" + testSummary.getErrorCount() + "\"";
	}

	public String getSummaryFooter() {
		return ">\n";
	}

	public String getStartScript() {
		return "";
	}

	public String getStopScript() {
		return "";
	}

	public String getFooter() {
		return "</testsuite>\n";
	}

	public String getSuiteLogFileName() {
		return "TESTS-TestSuites.xml";
	}

	/**
	 * Null becomes "". The '&' is replaced first so the entities added later are not escaped
	 * again; "a<b" becomes "a&lt;b".
	 */
	private static String escape(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
