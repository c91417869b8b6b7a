// Stand-in for Google Play services' LocationClient (the old location API is not served by any registry): it connects on the
// next turn of the main looper and answers with the newest last-known location of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (locationManager() == null) {
                connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            } else {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        }
    };

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    @Override
    public void connect() {
        handler.removeCallbacks(connectRunnable);
        handler.post(connectRunnable);
    }

    /** An asked-for disconnection is not reported through onDisconnected, as with the real client. */
    @Override
    public void disconnect() {
        handler.removeCallbacks(connectRunnable);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        // Answers whether or not connect() has completed, unlike the real client, which throws
        // IllegalStateException before onConnected.
        LocationManager manager = locationManager();
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
