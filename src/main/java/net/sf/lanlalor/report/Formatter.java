/*
 * Supplies each text piece of a report (header, results, summary parts, script start and stop,
 * footer) and the log file names.
 */
package net.sf.lanlalor.report;

import java.util.List;

public interface Formatter {
	public String getFileName(String fileName);
	public String getHeader();
	public String getResultData(List<TestResult> results);
	public String getSummaryHeader();
	public String getSummaryData(TestSummary testSummary);
	public String getSummaryFooter();
	public String getStartScript();
	public String getStopScript();
	public String getFooter();

	public String getSuiteLogFileName();
}
