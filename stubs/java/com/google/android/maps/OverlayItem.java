// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: an OverlayItem holds a title and a snippet.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final String title;
    private final String snippet;

    /**
     * The point is dropped; the library's OverlayItem keeps it for getPoint.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Null means "use the overlay's default marker"; subclasses may return their own. */
    public Drawable getMarker(int stateBitset) {
        return null;
    }
}
