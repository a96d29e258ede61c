// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles. It keeps its overlays, centre, zoom level and satellite mode so the
// app's calls have an effect that can be read back.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 1;
    private boolean satellite;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live overlay list: changes to it change the map's overlays. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
    }

    /** Does nothing: the stand-in shows no zoom controls. */
    public void setBuiltInZoomControls(boolean on) {
    }

    void setCenter(GeoPoint point) {
        center = point;
    }

    void setZoomLevel(int level) {
        zoomLevel = level;
    }
}
