// Part of the stand-in for Google Play services' maps (not served by any registry): the plain view a SupportMapFragment
// shows. It paints no tiles, only a flat ground, the markers at their projected places and the open info window, and turns
// taps into marker and info-window clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

class MapRendererView extends FrameLayout {

    private final GoogleMap map;
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private View infoWindow;

    MapRendererView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        pinPaint.setColor(Color.rgb(200, 30, 30));
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(222, 232, 214));
        map.setView(this);
    }

    void refresh() {
        if (map.getInfoWindowMarker() == null && infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        placeInfoWindow();
        invalidate();
    }

    void showInfoWindow(Marker marker, GoogleMap.InfoWindowAdapter adapter) {
        View content = null;
        if (adapter != null) {
            content = adapter.getInfoWindow(marker);
            if (content == null) {
                content = adapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = content;
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /** The info window stands above its marker's pin. */
    private void placeInfoWindow() {
        Marker marker = map.getInfoWindowMarker();
        if (infoWindow == null || marker == null) {
            return;
        }
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Rect pin = pinBounds(marker, p);
        infoWindow.setX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setY(pin.top - infoWindow.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Rect bounds = pinBounds(marker, p);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, pinPaint);
            }
        }
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null || marker.getIcon().getResourceId() == 0) {
            return null;
        }
        return getResources().getDrawable(marker.getIcon().getResourceId());
    }

    /** Pins are anchored at the middle of their bottom edge. */
    private Rect pinBounds(Marker marker, Point p) {
        Drawable icon = icon(marker);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(16 * density);
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(16 * density);
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    /** The info window is a picture of a view, so its own children get no touches: the map takes them all. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger's lift counts, so a drag ends in a tap and nothing pans or zooms, unlike
        // the real map.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        if (infoWindow != null && map.getInfoWindowMarker() != null
                && x >= infoWindow.getX() && x < infoWindow.getX() + infoWindow.getWidth()
                && y >= infoWindow.getY() && y < infoWindow.getY() + infoWindow.getHeight()) {
            map.onInfoWindowTapped();
            return true;
        }
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        // the last marker added is drawn on top, so it is hit first
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (pinBounds(marker, projection.toScreenLocation(marker.getPosition())).contains(x, y)) {
                map.onMarkerTapped(marker);
                return true;
            }
        }
        map.onMapTapped();
        return true;
    }
}
