// Stand-in for Google Play services' GoogleMap (the old maps API is not served by any registry). The map is a renderer, so
// this is a plain one: it keeps its markers, camera and listeners, moves the camera on the next turn of the main looper
// (as the real map does once its animation ends) and reports marker and info-window taps made on its view.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Size used while the map has no laid-out view. */
    private static final int DEFAULT_SIZE = 256;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), 2f);
    private int nextMarkerId = 0;
    private Marker infoWindowMarker;
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;

    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    private MapRendererView view;

    GoogleMap() {
    }

    void setView(MapRendererView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored: this map draws no my-location layer, while the real one shows
        // the device's position.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, this);
        markers.add(marker);
        redraw();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
        return new Projection(camera, width, height);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** A move started before the previous one ended cancels it, as on the real map. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
            CancelableCallback cancelled = pendingCallback;
            pendingMove = null;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
        pendingCallback = callback;
        // durationMs is ignored: the whole move lands on one later turn of the main looper with no
        // frames in between, while the real map animates over that time.
        pendingMove = new Runnable() {
            @Override
            public void run() {
                pendingMove = null;
                pendingCallback = null;
                camera = update.applyTo(camera);
                redraw();
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.post(pendingMove);
    }

    @Override
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
        redraw();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            infoWindowMarker = marker;
            if (view != null) {
                view.showInfoWindow(marker, infoWindowAdapter);
            }
        }
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** A tap on a marker goes to the listener; unless it takes the event, the map opens the info window and centres on it. */
    void onMarkerTapped(Marker marker) {
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    void onInfoWindowTapped() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A tap on the bare map closes the info window. */
    void onMapTapped() {
        infoWindowMarker = null;
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.refresh();
        }
    }
}
