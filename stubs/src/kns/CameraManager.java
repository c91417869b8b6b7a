// Stand-in for the kns scanner SDK (not served by any registry). The camera is a device this host
// does not have: opening and closing the "driver" only records the state, and what the camera
// would see is handed in with showBarcode (a barcode already read, as text and format) or
// showImage (a picture, decoded with zxing). The frame goes to the capture that started last and
// is still running, as the preview frames of a real camera go to the decoder that asked for them.
package kns;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager instance;

	private final boolean frontCamera;
	private boolean open;
	private int displayOrientation;

	private CameraManager(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	/** Chooses the back or front camera; the driver starts closed. */
	public static void init(Context context, boolean frontCamera) {
		instance = new CameraManager(frontCamera);
	}

	public static CameraManager get() {
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public void closeDriver() {
		open = false;
	}

	public void setDisplayOrientation(int degrees) {
		displayOrientation = degrees;
	}

	/**
	 * The camera sees a barcode that reads as text in the given format.
	 *
	 * @return true when a running capture reads that format and reports the result
	 */
	public static boolean showBarcode(String text, BarcodeFormat format) {
		CaptureHandler capture = CaptureHandler.lastRunning();
		return capture != null && capture.decodeText(text, format);
	}

	/**
	 * The camera sees a picture, given as ARGB pixels row by row.
	 *
	 * @return true when a running capture decodes a barcode of a format it reads and reports it
	 */
	public static boolean showImage(int[] argbPixels, int width, int height) {
		CaptureHandler capture = CaptureHandler.lastRunning();
		return capture != null && capture.decodeImage(argbPixels, width, height);
	}
}
