// Stand-in for Google Play services' UiSettings (the old maps API is not served by any registry): the map's own controls, kept as flags.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        // Only stored: no button is drawn, unlike the real map.
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
