// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: it keeps the items that populate() collects from createItem and hands
// taps on an item index to onTap.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private List<Item> items = new ArrayList<Item>();

    /** The default marker is not kept: this stand-in draws no markers. */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Rebuilds the item list by calling createItem(i) for every i below size(). */
    protected final void populate() {
        List<Item> fresh = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            fresh.add(createItem(i));
        }
        items = fresh;
    }

    /** The item collected for index i by the last populate(). */
    public final Item getItem(int i) {
        return items.get(i);
    }

    /** Called when the item at index is tapped; returns false, the tap is not handled here. */
    protected boolean onTap(int index) {
        return false;
    }
}
