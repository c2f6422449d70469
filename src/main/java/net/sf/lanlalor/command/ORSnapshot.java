package net.sf.lanlalor.command;

public class ORSnapshot {
	public static void startSnapshot() {
	}
}
