/*
 * Camera preview surface that runs barcode scanning through the CameraManager singleton and a
 * CaptureHandler. Surface callbacks open the camera driver on creation, quit capture and set the
 * display rotation on change, and release everything on destruction. Capture starts only through
 * startCapture, setFrontMode or updateReaders: the reader names are joined into a comma list,
 * parsed into decode formats and handed to a new CaptureHandler, and decoded results reach the
 * ScanDelegate through onScanResult. setActivity should come before startCapture and
 * surfaceChanged, since both use the activity. The scannerClosed flag stops teardown paths from
 * closing a driver that closeScanner already closed.
 */
package com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScanDelegate;
import com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner.ScannerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import kns.CameraManager;
import kns.CaptureHandler;
import kns.DecodeFormatParser;
import kns.ScanResult;

public class ScanPreview extends SurfaceView implements SurfaceHolder.Callback, ScannerInterface {

    private SurfaceHolder holder;
    /**
     * Running decode handler, or null when no capture is active; startCapture replaces it and
     * stopCapture quits and clears it.
     */
    private CaptureHandler capture;
    /**
     * Reader names in insertion order without duplicates; stays null until the first
     * addReaderWithName, and while null or empty no SCAN_FORMATS extra is sent.
     */
    private ArrayList readerNames;
    private Vector decodeFormats;
    private Activity activity;
    private ScanDelegate delegate;
    /**
     * True after closeScanner, false once the surface is created or setFrontMode reopens the
     * camera; teardown reads it to decide whether the driver still needs closing.
     */
    private Boolean scannerClosed;

    public ScanPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("JALVEREX:SCAN", "ScanPreview constructor");
        activity = null;
        delegate = null;
        // CameraManager must be initialised before surfaceCreated calls openDriver; front mode
        // starts off here and only setFrontMode changes it.
        CameraManager.init(getContext(),false);
        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer surface type is what camera preview needs on older Android versions.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        capture = null;
        readerNames = null;
    }

    public static void warmUp() {}

    public final CaptureHandler getCapture() {
        return capture;
    }

    /**
     * Logs each decoded result; without a delegate the result goes no further than the log.
     */
    public final void onScanResult(ScanResult result) {
        Log.d("JALVEREX:SCAN","format code barre " + result.getFormat().toString());
        Log.d("JALVEREX:SCAN","Result " + result.getText());
        if (delegate!= null)
        delegate.didScanResult(result.getText(), result.getFormat().toString());
    }
    @Override
    public void addReaderWithName(String name) {
        if(readerNames == null) {
            readerNames = new ArrayList();
        }
        // Adding a name already present changes nothing; new names reach the decoder only on the
        // next startCapture or updateReaders.
        if (!readerNames.contains(name))
            readerNames.add(name);
        Log.d("JALVEREX:SCAN","decode list : " + readerNames.toString());
    }

    @Override
    public void closeScanner() {
        // The flag is set before the driver is released so surfaceDestroyed and setFrontMode do
        // not close it a second time.
        scannerClosed = true;
        stopCapture();
        CameraManager.get().closeDriver();
    }

    @Override
    public Handler getHandler() {
        // Replaces View.getHandler with the CaptureHandler, which is null whenever no capture
        // runs.
        return capture;
    }

    @Override
    public void removeReaderWithName(String name) {
        // Removing an absent name, or removing before any add, leaves the list unchanged.
        if(readerNames!=null)
            readerNames.remove(name);
        Log.d("JALVEREX:SCAN","decode list : " + readerNames);
    }

    @Override
    public void setActivity(Activity mainActivity) {
        activity=mainActivity;
    }

    @Override
    public void setDelegate(ScanDelegate scannerDelegate) {
        delegate = scannerDelegate;
    }
    /**
     * method to switch front/back cameras
     * @param frontMode
     */
    public void setFrontMode(boolean frontMode){
        // Releases the current camera unless closeScanner already did, then re-initialises
        // CameraManager for the chosen camera.
        if (!scannerClosed) {
            stopCapture();
            CameraManager.get().closeDriver();
        }
        CameraManager.init(getContext(), frontMode);

        Boolean initCamera = false;
        // Tries once to open the camera; on failure no capture is started.
        if(!initCamera)
        {
            try {
                Log.v("JALVEREX:SCAN","initCamera");
                CameraManager.get().openDriver(holder);
                initCamera = true;
            } catch (IOException ioe) {
                Log.w("JALVEREX:SCAN", ioe);
            }
            catch (RuntimeException e) {
                Log.w("JALVEREX:SCAN", "Unexpected error initializating camera", e);
            }
        }

        // Only a successful open clears the closed flag and starts capture; after a failed open
        // nothing captures and the flag keeps its earlier value.
        if (initCamera) {
            scannerClosed = false;
            this.startCapture();
        }
    }
    @Override
    public void startCapture() {
        Log.i("JALVEREX:SCAN", "d\u221a\u00a9but de la m\u221a\u00a9thode start capture");
        Intent intent = new Intent("Scan");

        // Example: readers ["a", "b"] give the extra "a,b"; with no readers the intent carries no
        // extra and the parser alone decides the formats.
        if(readerNames != null && readerNames.size()>0) {
            String barreCodeFormats = (String)readerNames.get(0) ;
            for( int i=1; i< readerNames.size();i++ ) {
                barreCodeFormats = barreCodeFormats + "," + (String)readerNames.get(i);
            }
            Log.i("JALVEREX:SCAN", "barreCodeFormats: '" + barreCodeFormats +"'");
            intent.putExtra("SCAN_FORMATS", barreCodeFormats);
        }
        // The intent only carries the formats to DecodeFormatParser; it is never sent.
        decodeFormats =   DecodeFormatParser.parse(intent);
        Log.i("JALVEREX:SCAN", "decodeFormats: " + decodeFormats);
        // Creating the handler starts decoding, so a running one is quit first (one decoder at a time).
        stopCapture();
        // The activity from setActivity is passed here, so it must be set first.
        capture = new CaptureHandler(activity, this, decodeFormats, null);
        Log.i("JALVEREX:SCAN", "fin de la m\u221a\u00a9thode start capture");
    }

    @Override
    public void stopCapture() {
        Log.i("JALVEREX:SCAN", "dans stopCapture");
        // Does nothing when no capture runs, so callers can invoke it unconditionally before
        // starting again or closing.
        if(capture != null) {
            capture.quit();
            capture = null;
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Capture is quit before rotating and is not restarted in this method; it stays stopped
        // unless the delegate or a later call starts it.
        if (holder.getSurface() != null) {

            try {
                // stop capture before making changes
                if(capture!=null) {
                    capture.quit();
                    capture = null;
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                // rotate the camera display to match the screen orientation

                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // The preview angle is (90 minus the screen rotation in degrees) mod 360; for
                // example ROTATION_180 gives 90 − 180 = −90, that is 270. Other values match no
                // case and set nothing.
                switch (wm.getDefaultDisplay().getOrientation()) {

                    case Surface.ROTATION_0:
                        CameraManager.get().setDisplayOrientation(90);
                        break;
                    case Surface.ROTATION_90:
                        CameraManager.get().setDisplayOrientation(0);
                        break;
                    case Surface.ROTATION_180:
                        CameraManager.get().setDisplayOrientation(270);
                        break;
                    case Surface.ROTATION_270:
                        CameraManager.get().setDisplayOrientation(180);
                        break;

                }

                // Any exception above is logged and this callback is skipped.
                if (delegate!=null)
                    delegate.surfaceChanged();

            } catch (Exception e) {
                Log.d("JALVEREX:SCAN", "Error starting camera preview: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("JALVEREX:SCAN", "surface created ");
        // Marks the scanner open so that a later surfaceDestroyed closes the driver.
        scannerClosed = false;

        Boolean initCamera = false;
        // Same single attempt as setFrontMode; capture is not started here.
        if(!initCamera)
        {
            try {
                Log.v("JALVEREX:SCAN","initCamera");
                CameraManager.get().openDriver(holder);
                initCamera = true;
            } catch (IOException ioe) {
                Log.w("JALVEREX:SCAN", ioe);
            }
            catch (RuntimeException e) {
                Log.w("JALVEREX:SCAN", "Unexpected error initializating camera", e);
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Skips the release when closeScanner has already closed the driver.
        if(!scannerClosed) {
            stopCapture();
            CameraManager.get().closeDriver();
        }
    }

    @Override
    public void updateReaders() {
        // Restarts capture so the current reader list takes effect.
        stopCapture();
        startCapture();
    }
}
