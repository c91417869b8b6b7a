// Stand-in for the kns scanner SDK (not served by any registry): the decoder a ScanPreview starts
// for one capture. It reads the frames CameraManager hands in, keeps only the formats the screen
// asked for, decodes pictures with zxing core and reports the first barcode read to
// ScanPreview.onScanResult on the main thread; after that it reads nothing more, until the screen
// starts a new capture. quit() stops it and drops a result not yet delivered.
package kns;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class CaptureHandler extends Handler {

	/** Captures started and not quit, oldest first. */
	private static final List<CaptureHandler> RUNNING = new ArrayList<CaptureHandler>();

	private final ScanPreview scanPreview;
	private final List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private boolean decoding = true;

	public CaptureHandler(Activity activity, ScanPreview scanPreview, Vector decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.scanPreview = scanPreview;
		if (decodeFormats != null) {
			for (Object format : decodeFormats) {
				formats.add((BarcodeFormat) format);
			}
		}
		if (!formats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		synchronized (RUNNING) {
			RUNNING.add(this);
		}
	}

	static CaptureHandler lastRunning() {
		synchronized (RUNNING) {
			return RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1);
		}
	}

	/** Stops this capture. */
	public void quit() {
		decoding = false;
		synchronized (RUNNING) {
			RUNNING.remove(this);
		}
		removeCallbacksAndMessages(null);
	}

	synchronized boolean decodeText(String text, BarcodeFormat format) {
		if (!decoding || text == null || format == null || !(formats.isEmpty() || formats.contains(format))) {
			return false;
		}
		deliver(new ScanResult(text, format));
		return true;
	}

	synchronized boolean decodeImage(int[] argbPixels, int width, int height) {
		if (!decoding) {
			return false;
		}
		Result result;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argbPixels)));
			result = new MultiFormatReader().decode(bitmap, hints);
		} catch (ReaderException e) {
			return false;
		}
		return decodeText(result.getText(), result.getBarcodeFormat());
	}

	private void deliver(final ScanResult result) {
		decoding = false;
		post(new Runnable() {
			@Override
			public void run() {
				scanPreview.onScanResult(result);
			}
		});
	}
}
