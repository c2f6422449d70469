package net.sf.lanlalor.util;

public class ScreenCaptureRealtime {
	public static String GetCapturedRealtimeSnapshotBase64String(int width, int height) {
		return "";
	}
}
