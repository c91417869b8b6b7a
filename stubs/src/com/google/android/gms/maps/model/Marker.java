// Stand-in for Google Play services' Marker (the old maps API is not served by any registry): a pin placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that placed the marker; the stand-in map implements it. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final String id;
    private final MarkerOptions options;
    private final Host host;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.options = options;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        // Read live from the options, so changing them later changes this marker; the real one
        // keeps its own copy.
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        host.removeMarker(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
