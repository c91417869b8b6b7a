package jalverex.casinoselfscanningframework;

import android.graphics.Bitmap;

/**
 * Receives camera scan lifecycle events and results.
 */
public interface ScanCallback {
    /**
     * Called when preview is started
     */
    void onScanStarted();

    /**
     * Called when preview is being stopped
     */
    void onScanStopped();

    /**
     * Called when auto capture detected the barcode
     * @param image captured image
     */
    void onImageReady(Bitmap image );

    /**
     * Called when error occurred during capture
     * @param e exception with app error code
     * @param critical whether the error is critical
     */
    void onScanError(Exception e, boolean critical);
}
