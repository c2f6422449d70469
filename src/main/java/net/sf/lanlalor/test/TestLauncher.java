package net.sf.lanlalor.test;

public class TestLauncher {
}
