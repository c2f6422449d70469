package net.sf.lanlalor.report;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.lanlalor.test.TestLauncher;

/** Writes a script's report into logDir in its formatter's form. */
public abstract class SahiReporter {
	/** The date in a report's file name; Utils.getDateFromFileName reads it back. */
	public static final String DATE_FORMAT = "yyyy_MM_dd__HH_mm_ss_SSS";

	protected final String logDir;
	protected final Formatter formatter;

	public SahiReporter(String logDir, Formatter formatter) {
		this.logDir = logDir;
		this.formatter = formatter;
	}

	/** Writes the report of the script's results, named after the script and the time; answers its file. */
	public File generateReport(String scriptName, List<TestResult> results) throws IOException {
		String name = new File(scriptName).getName() + "__" + new SimpleDateFormat(DATE_FORMAT).format(new Date());
		File file = new File(logDir, formatter.getFileName(name));
		file.getParentFile().mkdirs();
		String report = formatter.getHeader() + formatter.getSummaryHeader()
				+ formatter.getSummaryData(new TestSummary(scriptName, results)) + formatter.getSummaryFooter()
				+ formatter.getStartScript() + formatter.getResultData(results) + formatter.getStopScript()
				+ formatter.getFooter();
		Files.write(file.toPath(), report.getBytes("UTF-8"));
		return file;
	}

	public abstract void generateSuiteReport(List<TestLauncher> tests);

	public abstract boolean createSuiteLogFolder();
}
