/*
 * Extends Android's Address with a LatLngBounds for a map viewport, which stays null until
 * setViewport is called.
 */
package fr.valtavik.mcasino.model.store;

import android.location.Address;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class GeocoderAddress extends Address {

    private LatLngBounds viewport;

    public GeocoderAddress(Locale locale) {
        super(locale);
    }

    public LatLngBounds getViewport() {
        return viewport;
    }

    public void setViewport(LatLngBounds viewport) {
        this.viewport = viewport;
    }
}
