/*
 * Runs a portrait barcode scanner that reads EAN-13, EAN-8 and QR codes and hands each decoded
 * result to an Overlay view. Extras on the launching intent choose loyalty-card or QR-code mode.
 * That choice is copied into static flags, sets the title and is passed to the overlay on resume.
 * Capture starts in onResume and after surface changes, and stops on a result, on pause and on
 * back. The activity finishes itself on pause, so leaving the screen always closes it.
 */
package fr.valtavik.mcasino.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview.ScanPreview;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.ui.layout.Overlay;

import java.util.Locale;

/**
 * Scan Activity (Fid / Scan)
 *
 */
public class ScanActivity extends CasinoActivity implements ScanDelegate {

    public static final String EXTRA_IS_FID = "isFidScanner";
    public static final String EXTRA_QR_CODE = "isQrCode";

    public static final String TAG = "Main";
    /**
     * These flags are static, so the mode of the last launch stays readable from other classes
     * after this activity ends; each onCreate overwrites them.
     */
    public static boolean isScanForFid = false;
    public static boolean isScanForQRcode = false;

    ScanPreview m_preview;
    private TextView mTvTitle;
    private Overlay overlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.moodstocks);

        m_preview = (ScanPreview) findViewById(R.id.preview_view);
        m_preview.setActivity(this);
        m_preview.setDelegate(this);
        m_preview.addReaderWithName("EAN_13");
        m_preview.addReaderWithName("EAN_8");
        m_preview.addReaderWithName("QR_CODE");
        m_preview.updateReaders();

        mTvTitle = (TextView) findViewById(R.id.moodstocks_tv_title);
        if (MCasinoApplication.isCasinoShopping()) {
            mTvTitle.setBackgroundResource(R.drawable.background_title_pink);
        }

        isScanForFid = getIntent().getBooleanExtra(EXTRA_IS_FID, false);
        isScanForQRcode = getIntent().getBooleanExtra(EXTRA_QR_CODE, false);
        // When both extras are true, the Fid title wins; when neither is set, the layout's default
        // title is kept.
        if (isScanForFid) {
            mTvTitle.setText(getString(R.string.moodstocks_title_fid).toUpperCase(Locale.FRANCE));
        } else if (isScanForQRcode) {
            mTvTitle.setText(getString(R.string.moodstocks_title_qr_code).toUpperCase(Locale.FRANCE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CapptainAgent.getInstance(this).startActivity(this, "Scan", null);
        m_preview.startCapture();

        // The overlay is looked up and initialised again on every resume with the current mode
        // flags.
        overlay = (Overlay) findViewById(R.id.overlay);
        overlay.init(this, isScanForFid, isScanForQRcode);
    }

    @Override
    public void onPause() {
        super.onPause();
        m_preview.stopCapture();
        CapptainAgent.getInstance(ScanActivity.this).endActivity();
        // Finishing here means any interruption, such as another app coming to the front, closes
        // the scanner instead of resuming it later.
        finish();
    }

    @Override
    public void onBackPressed() {
        SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.drawer);

        // Back first closes an open drawer; only with the drawer closed does back leave the screen
        // and close the scanner.
        if (drawer.isOpened()) {
            drawer.animateClose();
        } else {
            super.onBackPressed();
            m_preview.stopCapture();

            m_preview.closeScanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_preview.closeScanner();
    }

    @Override
    public void didScanResult(String result, String barcodeType) {
        if (result != null) {
            // Capture stops before the half-second vibration and before the overlay receives the
            // preview, the text and the barcode type.
            m_preview.stopCapture();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            overlay.onResult(m_preview, result, barcodeType);
        } else {
            // A null result logs an analytics event and shows a short toast raised 200 px above
            // the bottom; capture is not stopped in this branch.
            CapptainAgent.getInstance(this).sendEvent("scan_no_result", null);
            Toast t = Toast.makeText(this, "No match found", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
            t.show();
        }
    }

    @Override
    public void surfaceChanged() {
        // Ensure that scanning is re-enabled
        m_preview.startCapture();
    }

    /**
     * Receives scan results and status updates
     */
    public interface Listener {
        void onStatusUpdate(Bundle bundle);
        void onResult(ScanPreview scanner, String result,
                      String resultMobileScan);
    }

}
