// Stand-in for the zbar scanner's CameraManager (com.zbar.lib): the camera is a device, so none is opened.
// The "camera" looks at the still image named by the setting eetopin.scan.image (a JVM system property);
// each preview frame is that file as it is on disk at that moment.
package com.zbar.lib;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CameraManager {
	public static final String IMAGE_SETTING = "eetopin.scan.image";
	private static CameraManager cameraManager;

	private File image;
	private Point resolution;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Fails, as a missing camera does, when the setting names no readable image. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(IMAGE_SETTING);
		if (path == null || path.isEmpty()) {
			throw new IOException("no camera: " + IMAGE_SETTING + " is not set");
		}
		BufferedImage frame = read(new File(path));
		image = new File(path);
		// A camera reports its resolution in landscape.
		resolution = new Point(Math.max(frame.getWidth(), frame.getHeight()), Math.min(frame.getWidth(), frame.getHeight()));
	}

	public void closeDriver() {
		image = null;
	}

	public Point getCameraResolution() {
		return resolution;
	}

	/** The current preview frame. */
	BufferedImage takeFrame() throws IOException {
		if (image == null) {
			throw new IOException("camera is closed");
		}
		return read(image);
	}

	private static BufferedImage read(File file) throws IOException {
		BufferedImage frame = ImageIO.read(file);
		if (frame == null) {
			throw new IOException("not an image: " + file);
		}
		return frame;
	}
}
