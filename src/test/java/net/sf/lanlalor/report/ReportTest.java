/*
 * Checks the report writers against the shared RESULTS: one success and one failure. JunitReporter
 * writes a JUnit XML file for each script, and TM6Reporter writes a plain-text file. Neither
 * writes anything for a suite or creates a suite folder. The XML is parsed with DOM, so attributes
 * come back unescaped. The JUnitFormatter fragment and the LastModifiedComparator order are also
 * checked.
 */
package net.sf.lanlalor.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import net.sf.lanlalor.session.Status;

class ReportTest {
	/**
	 * The failure message holds < and &, which the XML report must escape.
	 */
	static final List<TestResult> RESULTS = List.of(new TestResult("_click(_link(\"a\"))", Status.SUCCESS, null),
			new TestResult("_assertExists(_div(\"b\"))", Status.FAILURE, "<div> & missing"));

	static Document xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(s)));
	}

	@Test
	void junitReporterWritesJUnitXmlAndNoSuiteReport(@TempDir Path dir) throws Exception {
		JunitReporter reporter = new JunitReporter(dir.toString());
		File file = reporter.generateReport("scripts/login.sah", RESULTS);
		reporter.generateSuiteReport(List.of());
		assertFalse(reporter.createSuiteLogFolder());
		assertArrayEquals(new File[] { file }, dir.toFile().listFiles());
		Element suite = xml(Files.readString(file.toPath())).getDocumentElement();
		assertEquals("testsuite", suite.getTagName());
		// The expected counts are 2 tests, 1 failure and 0 errors.
		assertEquals("2 1 0", suite.getAttribute("tests") + " " + suite.getAttribute("failures") + " " + suite.getAttribute("errors"));
		Element second = (Element) suite.getElementsByTagName("testcase").item(1);
		assertEquals("_assertExists(_div(\"b\"))", second.getAttribute("name"));
		assertEquals("<div> & missing", ((Element) second.getElementsByTagName("failure").item(0)).getAttribute("message"));
		// A passed testcase has no child nodes at all, not even whitespace text.
		assertEquals(0, ((Element) suite.getElementsByTagName("testcase").item(0)).getChildNodes().getLength());
	}

	@Test
	void tm6ReporterWritesPlainTextAndNoSuiteReport(@TempDir Path dir) throws Exception {
		TM6Reporter reporter = new TM6Reporter(dir.toString());
		File file = reporter.generateReport("login.sah", RESULTS);
		reporter.generateSuiteReport(List.of());
		assertFalse(reporter.createSuiteLogFolder());
		assertArrayEquals(new File[] { file }, dir.toFile().listFiles());
		// The layout is a header of counts, a blank line, then one tab-separated line per result.
		// A message is added only where there is one.
		assertEquals("Script: login.sah\nTests: 2\nFailures: 1\nErrors: 0\n\nSUCCESS\t_click(_link(\"a\"))\n"
				+ "FAILURE\t_assertExists(_div(\"b\"))\t<div> & missing\n", Files.readString(file.toPath()));
	}

	@Test
	void junitMarksFailuresAndErrorsApart() throws Exception {
		List<TestResult> results = List.of(new TestResult("f", Status.FAILURE, "no"), new TestResult("e", Status.ERROR, "broke"));
		// getResultData gives only testcase elements with no root, so they are wrapped in
		// testsuite before parsing.
		Element suite = xml("<testsuite>" + new JUnitFormatter().getResultData(results) + "</testsuite>").getDocumentElement();
		Element failure = (Element) suite.getElementsByTagName("failure").item(0);
		Element error = (Element) suite.getElementsByTagName("error").item(0);
		// The type attribute carries the status name: FAILURE for failures and ERROR for errors.
		assertEquals("f no FAILURE", ((Element) failure.getParentNode()).getAttribute("name") + " " + failure.getAttribute("message") + " " + failure.getAttribute("type"));
		assertEquals("e broke ERROR", ((Element) error.getParentNode()).getAttribute("name") + " " + error.getAttribute("message") + " " + error.getAttribute("type"));
	}

	static List<String> sorted(File... files) {
		List<File> list = new ArrayList<File>(Arrays.asList(files));
		list.sort(new LastModifiedComparator());
		return list.stream().map(File::getName).toList();
	}

	@Test
	void comparatorPutsNewestFirstByTheDateInTheName(@TempDir Path dir) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(SahiReporter.DATE_FORMAT);
		// The names carry formatted times of 1_000_000_000_000 and 1_700_000_000_000 ms, while the
		// disk times are set the other way round. Newest first by name therefore puts b first.
		File older = dir.resolve("TEST-a__" + format.format(new Date(1_000_000_000_000L)) + ".xml").toFile();
		File newer = dir.resolve("b__" + format.format(new Date(1_700_000_000_000L)) + ".txt").toFile();
		older.createNewFile();
		newer.createNewFile();
		older.setLastModified(1_750_000_000_000L);
		newer.setLastModified(1_600_000_000_000L);
		assertEquals(List.of(newer.getName(), older.getName()), sorted(older, newer));
	}

	@Test
	void comparatorPutsNewestFirstByTimeOnDiskWithoutADate(@TempDir Path dir) throws Exception {
		// Without a time in the name, the order follows the disk times. The newer a.txt comes
		// first even though it was created second.
		File older = dir.resolve("z.txt").toFile();
		File newer = dir.resolve("a.txt").toFile();
		older.createNewFile();
		newer.createNewFile();
		older.setLastModified(1_600_000_000_000L);
		newer.setLastModified(1_700_000_000_000L);
		assertEquals(List.of("a.txt", "z.txt"), sorted(older, newer));
	}
}
