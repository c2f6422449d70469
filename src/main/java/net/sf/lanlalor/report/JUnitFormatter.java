package net.sf.lanlalor.report;

import java.util.List;

public class JUnitFormatter implements Formatter {
	public String getFileName(String fileName) { return fileName; }
	public String getHeader() { return ""; }
	public String getResultData(List<TestResult> results) { return ""; }
	public String getSummaryHeader() { return ""; }
	public String getSummaryData(TestSummary testSummary) { return ""; }
	public String getSummaryFooter() { return ""; }
	public String getStartScript() { return ""; }
	public String getStopScript() { return ""; }
	public String getFooter() { return ""; }
	public String getSuiteLogFileName() { return ""; }
}
