// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: an Overlay is something kept in a MapView's overlay list.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws nothing. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
