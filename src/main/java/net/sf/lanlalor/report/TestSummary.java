package net.sf.lanlalor.report;

public class TestSummary {
}
