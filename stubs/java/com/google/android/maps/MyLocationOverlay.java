// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: it reads no location or compass sensor.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    /**
     * Void here; the library's returns whether a provider was enabled.
     */
    public void enableMyLocation() {
    }

    public void disableMyLocation() {
    }

    public void enableCompass() {
    }

    public void disableCompass() {
    }
}
