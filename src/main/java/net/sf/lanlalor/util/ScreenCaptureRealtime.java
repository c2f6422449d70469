package net.sf.lanlalor.util;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Captures the screen around the mouse pointer. */
public class ScreenCaptureRealtime {
	static {
		// Robot's GTK capture deadlocks when called on the JavaFX thread, which runs GTK's loop
		System.setProperty("awt.robot.gtk", "false");
	}

	/** A width by height PNG of the screen centred on the pointer, in base64. */
	public static String GetCapturedRealtimeSnapshotBase64String(int width, int height) {
		try {
			Point pointer = MouseInfo.getPointerInfo().getLocation();
			Rectangle area = new Rectangle(pointer.x - width / 2, pointer.y - height / 2, width, height);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new Robot().createScreenCapture(area), "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} catch (AWTException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
