package net.sf.lanlalor.report;

public class TestResult {
}
