// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: it moves its MapView's centre and zoom level at once, without animation.
package com.google.android.maps;

public class MapController {

    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void animateTo(GeoPoint point) {
        map.setCenter(point);
    }

    /**
     * Keeps any level; the library clamps it to 1-21 and returns it.
     */
    public void setZoom(int level) {
        map.setZoomLevel(level);
    }
}
