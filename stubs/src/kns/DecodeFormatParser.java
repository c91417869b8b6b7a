// Stand-in for the kns scanner SDK (not served by any registry): reads the barcode formats a
// screen asks for from the SCAN_FORMATS extra ("EAN_13,EAN_8"...), zxing format names.
package kns;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public final class DecodeFormatParser {

	/** Formats read when the screen names none: the usual 1D product and industrial codes, and QR codes. */
	private static final BarcodeFormat[] DEFAULT_FORMATS = {
		BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
		BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
		BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE
	};

	private DecodeFormatParser() {
	}

	/**
	 * @return the formats named in the intent's SCAN_FORMATS extra (unknown names are skipped), or
	 *         the default formats when the extra is absent or names none
	 */
	public static Vector<BarcodeFormat> parse(Intent intent) {
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		String names = intent == null ? null : intent.getStringExtra("SCAN_FORMATS");
		if (names != null) {
			for (String name : names.split(",")) {
				for (BarcodeFormat format : BarcodeFormat.values()) {
					if (format.name().equals(name.trim()) && !formats.contains(format)) {
						formats.add(format);
					}
				}
			}
		}
		if (formats.isEmpty()) {
			for (BarcodeFormat format : DEFAULT_FORMATS) {
				formats.add(format);
			}
		}
		return formats;
	}
}
