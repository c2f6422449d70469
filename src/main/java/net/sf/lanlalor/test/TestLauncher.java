package net.sf.lanlalor.test;

/** One script of a suite, as the reporters' suite reports take it. */
public class TestLauncher {
}
