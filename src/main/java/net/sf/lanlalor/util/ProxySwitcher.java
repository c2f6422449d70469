package net.sf.lanlalor.util;

public class ProxySwitcher {
	public static void setSahiAsProxy() {
	}

	public static void revertSystemProxy() {
		revertSystemProxy(false);
	}

	public static void revertSystemProxy(boolean force) {
	}
}
