/*
 * Jackson bean holding the centre coordinates and the radius of a store search, read and written
 * under the same three keys.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Centre and radius (in km) of a store search.
 */
public class StoreLocation {

    private double latitude;
    private double longitude;
    /**
     * Nothing checks the range, so 0 or a negative value passes through as given, and a missing
     * key gives 0.0.
     */
    private double radius;

    @JsonProperty("latitude")
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @JsonProperty("radius")
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
