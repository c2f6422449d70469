/*
 * Three-step contract for filing Issue objects; every step may throw.
 */
package net.sf.lanlalor.issue;

public interface IssueCreator {
    public void login() throws Exception;
    public void createIssue(Issue issue) throws Exception;
    public void logout() throws Exception;
}
