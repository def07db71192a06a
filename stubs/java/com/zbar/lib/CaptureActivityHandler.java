// Stand-in for the zbar scanner's CaptureActivityHandler (com.zbar.lib): no camera and no decode thread.
// While the preview runs it takes a frame from CameraManager (the still image), decodes it with zxing and
// hands the text to the activity as R.id.decode_succeeded. A frame without a code, or a restart of the
// preview after a rejected result, takes the next frame a second later.
package com.zbar.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
	private static final long FRAME_INTERVAL_MS = 1000;
	private final CaptureActivity activity;

	public CaptureActivityHandler(CaptureActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		sendEmptyMessage(R.id.decode);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			String text = decodeFrame();
			if (text != null) {
				obtainMessage(R.id.decode_succeeded, text).sendToTarget();
			} else {
				sendEmptyMessage(R.id.decode_failed);
			}
		} else if (message.what == R.id.decode_succeeded) {
			activity.handleScanResult((String) message.obj);
		} else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
			removeMessages(R.id.decode);
			sendEmptyMessageDelayed(R.id.decode, FRAME_INTERVAL_MS);
		}
	}

	/** Stops the preview: no frame is decoded and no result delivered after this. */
	public void quitSynchronously() {
		// Unlike the scanner's handler, which also stops the camera preview and waits for its
		// decode thread, this stub only drops queued messages.
		removeCallbacksAndMessages(null);
	}

	/** The text of the code in the current frame, or null when there is none. */
	private static String decodeFrame() {
		BufferedImage frame;
		try {
			frame = CameraManager.get().takeFrame();
		} catch (IOException e) {
			return null;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = frame.getRGB(0, 0, width, height, null, 0, width);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(bitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
