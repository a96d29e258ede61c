// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: it reads no location or compass sensor and only remembers whether
// location and compass are switched on.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

    private boolean myLocationEnabled;
    private boolean compassEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    public void enableMyLocation() {
        myLocationEnabled = true;
    }

    public void disableMyLocation() {
        myLocationEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void enableCompass() {
        compassEnabled = true;
    }

    public void disableCompass() {
        compassEnabled = false;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
