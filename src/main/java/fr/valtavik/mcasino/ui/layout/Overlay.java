/*
 * Scan overlay drawn over the camera preview, acting as the `ScanActivity` listener. `init` must
 * run before any result arrives: it looks up the sliding drawer and the action button, stores the
 * activity and the two scan-mode flags, and shows the scan hint. For each non-null result,
 * `onResult` sets the button's label and click action from the barcode type, the scan mode and the
 * app variant. `displayResult` then fills the text and opens the drawer. Closing the drawer
 * restores the hint and restarts capture on the preview saved by `onResult`. Results go back to
 * the calling activity as an `Intent` built by `buildZxingCompatibleResult`.
 */
package fr.valtavik.mcasino.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

public class Overlay extends RelativeLayout implements ScanActivity.Listener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

    public static final String TAG = "Overlay";

    public static final String RESULT_IMAGE = "IMAGE";

    private String cache_info = "";
    private SlidingDrawer drawer = null;
    private Button btn_overlay;
    /**
     * Set by each `onResult` call; `onDrawerClosed` calls `startCapture` on it to resume scanning.
     */
    private ScanPreview sPreview = null;
    private Activity activity = null;
    private boolean isScanFid = false;
    private boolean isScanForQRcode = false;

    public Overlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses `findViewById`, so the overlay's children must already be inflated. The call to
     * `allInfoVisible(true)` shows the hint and leaves the drawer invisible until a result is
     * displayed.
     */
    public void init(Activity act, final boolean isScanFid, boolean isScanForQRcode) {
        this.drawer = (SlidingDrawer) findViewById(R.id.drawer);
        this.activity = act;
        this.drawer.setOnDrawerCloseListener(this);
        this.drawer.setOnDrawerOpenListener(this);
        LinearLayout test = (LinearLayout) findViewById(R.id.linear_content);
        this.btn_overlay = (Button) findViewById(R.id.overlay_btn_valider);
        // Tapping the drawer content closes the drawer, which in turn restarts capture in
        // `onDrawerClosed`.
        test.setOnClickListener(this.onClickCloseDrawerListener);
        allInfoVisible(true);
        this.isScanFid = isScanFid;
        this.isScanForQRcode = isScanForQRcode;

    }

    @Override
    public void onStatusUpdate(Bundle status) {
        // nothing to do here
    }

    @Override
    public void onResult(com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview sPreview, final String result, final String barcodeType) {
        this.sPreview = sPreview;
        // A null result changes nothing, so the button keeps whatever listener and label it had
        // before.
        if (result != null) {
            // Default action: log a `click_scan` event, then finish the activity with RESULT_OK
            // and the result. The EAN_13 branch below replaces this listener.
            this.btn_overlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Overlay.this.activity != null) {
                        CapptainAgent.getInstance(Overlay.this.activity).sendEvent("click_scan", null);
                        Intent res = buildZxingCompatibleResult(result, barcodeType);
                        Overlay.this.activity.setResult(Activity.RESULT_OK, res);
                        Overlay.this.activity.finish();
                    }
                }
            });

            // Compares barcode types by value. A matching QR code returns at once, with no
            // drawer shown.
            if ("QR_CODE".equals(barcodeType) && ToolBox.isUrlScanExpress(result) && !isScanFid && !ToolBox.isTabletLandscape(this.activity)) {
                // `finish()` does not leave this method, so `displayResult` below still runs for
                // this case.
                Intent res = buildZxingCompatibleResult(result, barcodeType);
                this.activity.setResult(Activity.RESULT_OK, res);
                this.activity.finish();

            } else if (isScanForQRcode && "EAN_13".equals(barcodeType)) {
                // When scanning only for QR codes, an EAN_13 gets a cancel button that just closes
                // the drawer, so the code is never returned to the caller.
                this.btn_overlay.setText(R.string.annuler);
                this.btn_overlay.setOnClickListener(this.onClickCloseDrawerListener);
            } else if (!this.activity.getIntent().getBooleanExtra("isFidScanner", false) && (MCasinoApplication.isCasinoShopping() || MCasinoApplication.isMCC())) {
                String addToBasketText = getResources().getString(R.string.ajouter_au_panier).toUpperCase(Locale.FRANCE);
                this.btn_overlay.setText(addToBasketText);
                if (MCasinoApplication.isCasinoShopping()) {
                    this.btn_overlay.setBackgroundResource(R.drawable.background_button_pink);
                }
            } else {
                this.btn_overlay.setText(R.string.valider);
            }
            displayResult(result, barcodeType);
        }
    }

    /**
     * The hint text depends on the type. For EAN_13 or EAN_8 it is the QR-mode hint or a
     * scanned-barcode message. For QR_CODE it also relabels the button, overriding the label
     * `onResult` set: an MC9-wall URL in non-fid mode gets add-to-basket; otherwise the text is
     * appended and the button reads open-URL for a valid URL or close otherwise. Any other type
     * leaves `resultStr` empty, so the previous text stays.
     */
    private void displayResult(String result, String barcodeType) {
        TextView tv = (TextView) findViewById(R.id.result);
        String resultStr = "";

        if ("EAN_13".equals(barcodeType) || "EAN_8".equals(barcodeType)) {
            if (isScanForQRcode) {
                resultStr = "Avec la fonction scanner, vous pouvez scanner les QR Codes que vous trouverez en magasin ou dans les prospectus Casino.";
            } else {
                resultStr = "Code-barres scanné";
            }
        }

        if ("QR_CODE".equals(barcodeType)) {
            resultStr = "QR Code scanné";
            if (ToolBox.isUrlMC9Wall(result) && !this.isScanFid) {
                this.btn_overlay.setText(R.string.ajouter_au_panier);
            } else {
                resultStr += "\n" + result;
                if (ToolBox.isUrlValid(result)) {
                    this.btn_overlay.setText(R.string.moodstocks_button_open_url);
                } else {
                    this.btn_overlay.setText(R.string.fermer);
                }
            }
        }

        if (ToolBox.isNotNullOrEmpty(resultStr)) {
            tv.setText(resultStr);
        }

        // The drawer is INVISIBLE after `allInfoVisible(true)`, and it has to be visible before
        // `animateOpen` can be seen.
        if (this.drawer.getVisibility() != View.VISIBLE) {
            this.drawer.setVisibility(View.VISIBLE);
        }

        if (!this.drawer.isOpened()) {
            this.drawer.animateOpen();
        }
    }

    private OnClickListener onClickCloseDrawerListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Overlay.this.drawer.isOpened()) {
                Overlay.this.drawer.animateClose();
            }
        }
    };

    @Override
    public void onDrawerClosed() {
        allInfoVisible(true);
        // `sPreview` is only set in `onResult`.
        this.sPreview.startCapture();
    }

    @Override
    public void onDrawerOpened() {
        allInfoVisible(false);
    }

    /**
     * The hint and the drawer always take opposite states. With true the hint is VISIBLE and the
     * drawer INVISIBLE; with false it is the reverse. INVISIBLE keeps each view's layout space.
     */
    private void allInfoVisible(boolean b) {
        TextView tv = (TextView) findViewById(R.id.scan_info);
        int visible = (b ? View.VISIBLE : View.INVISIBLE);
        tv.setVisibility(visible);

        visible = (b ? View.INVISIBLE : View.VISIBLE);
        this.drawer.setVisibility(visible);
    }

    /**
     * Uses the same extra keys as the ZXing scan intent, SCAN_RESULT and SCAN_RESULT_FORMAT. A
     * null result yields an intent with no extras.
     */
    public Intent buildZxingCompatibleResult(String result, String barcodeType) {
        Intent intent = new Intent();

        if (result != null) {
            intent.putExtra("SCAN_RESULT", result);
            intent.putExtra("SCAN_RESULT_FORMAT", barcodeType);
        }

        return intent;
    }
}
