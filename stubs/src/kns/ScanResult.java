// Stand-in for the kns scanner SDK (not served by any registry): a decoded barcode as ScanPreview
// receives it.
package kns;

import com.google.zxing.BarcodeFormat;

public final class ScanResult {

	private final String text;
	private final BarcodeFormat format;

	public ScanResult(String text, BarcodeFormat format) {
		this.text = text;
		this.format = format;
	}

	public String getText() {
		return text;
	}

	/** The format; its toString() is the format name, e.g. "EAN_13". */
	public BarcodeFormat getFormat() {
		return format;
	}
}
