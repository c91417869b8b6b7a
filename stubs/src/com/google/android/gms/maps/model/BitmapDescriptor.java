// Stand-in for Google Play services' BitmapDescriptor (the old maps API is not served by any registry): the image of a marker, kept as a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
