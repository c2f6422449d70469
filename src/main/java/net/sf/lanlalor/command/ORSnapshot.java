package net.sf.lanlalor.command;

import net.sf.lanlalor.util.ScreenCaptureRealtime;

/** The snapshot button's capture, which Driver_getObjectSnapshot hands out once. */
public class ORSnapshot {
	public static void startSnapshot() {
		Driver.orimage = ScreenCaptureRealtime.GetCapturedRealtimeSnapshotBase64String(150, 150);
	}
}
