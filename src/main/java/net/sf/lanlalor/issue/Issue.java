package net.sf.lanlalor.issue;

/** An issue that an IssueCreator files. */
public class Issue {
}
