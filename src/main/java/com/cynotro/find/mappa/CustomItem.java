/*
 * Defines a map overlay item whose marker is a picture of a layout. The item's name is written
 * into a TextView of the given FrameLayout, and the layout is rendered to a bitmap twice, once
 * with a selected background and once with an unselected one. The two bitmaps are combined into a
 * StateListDrawable, which the constructor builds right away. getMarker then maps the overlay's
 * state bitset onto Android state attributes and anchors the drawable so its bottom centre sits on
 * the point.
 */
package com.cynotro.find.mappa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.cynotro.find.R;

public class CustomItem extends OverlayItem {

    // the marker we'll use for display
    private StateListDrawable marker = null;

    // the layout we'll use for custom markers
    private FrameLayout        markerLayout;
    
    private String label;
    private Context context;
    private Resources res;

    // state constants
    private int stateSelected    = android.R.attr.state_selected;
    private int statePressed     = android.R.attr.state_pressed;
    private int stateFocused     = android.R.attr.state_focused;

    private static final int MARKER_DRAWABLE_SELECTED = R.drawable.pin_red_sel;
    private static final int MARKER_DRAWABLE_UNVIEWED = R.drawable.pin_red;
    
    public Drawable generateMarker(boolean p_isSelected) {
        
        Drawable marker       = null;

        // customize our marker text (with attached background)
        if (markerLayout != null) {
            TextView markerTextView = (TextView) markerLayout.findViewById(R.id.text);
            markerTextView.setText(label);
            int paddingTop = markerTextView.getPaddingTop();
            int paddingLeft = markerTextView.getPaddingLeft();
            int paddingRight = markerTextView.getPaddingRight();
            int paddingBottom = markerTextView.getPaddingBottom();
            if (p_isSelected) {
                markerTextView.setBackgroundResource(MARKER_DRAWABLE_SELECTED);
            } else {
                markerTextView.setBackgroundResource(MARKER_DRAWABLE_UNVIEWED);
            }
            // setBackgroundResource can replace the view's padding with the background drawable's
            // own padding, so the values read before the change are put back.
            markerTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // transform our custom layout into a drawable		
            markerLayout.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED in both directions lets the layout take its natural size.
            // layout() at 0,0 then gives it that size, so the drawing cache has real bounds.
            markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
            markerLayout.buildDrawingCache(true);
            if (markerLayout.getDrawingCache() != null) {
                Bitmap bitmap = Bitmap.createBitmap(markerLayout.getDrawingCache());
                if (bitmap != null) {
                    markerLayout.setDrawingCacheEnabled(false);
                    marker= new BitmapDrawable(bitmap);
                }
            } else {
                Log.d("CustomMapMarkers", "Item * generateMarker *** getDrawingCache is null");
            }
        }

        if (marker == null) Log.d("CustomMapMarkers", "Item * generateMarker *** returning null");
        return marker;
    }

    /**
     * Turns the overlay's state bitset into a state array, filling slots from the front and
     * leaving unused ones 0. Bit 0x01 adds state_pressed, 0x02 adds state_selected and 0x04 adds
     * state_focused. For example, a bitset of 3 gives {state_pressed, state_selected, 0}.
     */
    public static void setState(@SuppressWarnings("rawtypes") Drawable p_Drawable, int p_stateBitset) {
        int[] stateSet = {0,0,0};
        int position = 0;
        if ((p_stateBitset & 0x01) > 0) stateSet[position++] = android.R.attr.state_pressed;
        if ((p_stateBitset & 0x02) > 0) stateSet[position++] = android.R.attr.state_selected;
        if ((p_stateBitset & 0x04) > 0) stateSet[position++] = android.R.attr.state_focused;
        p_Drawable.setState(stateSet);
    }

    @Override
    public StateListDrawable getMarker(int stateBitset) {
        if (marker == null) {
            return null;
        }
        else {
            setState(marker, stateBitset);
            // The bounds put the drawable's bottom centre on the map point, since dividing by -1
            // negates the height. For a 40x60 marker they are (-20, -60, 20, 0).
            marker.setBounds(marker.getIntrinsicWidth() / -2, marker.getIntrinsicHeight() / -1, marker.getIntrinsicWidth() / 2, 0);
            return marker;
        }
    }
    
    public Drawable getDefaultMarker() {
        if (marker == null) marker = generateStateListDrawable();
        return marker;
    }
    
    /**
     * StateListDrawable uses the first entry whose states all match, so order matters. Selected
     * and focused get the selected picture and pressed gets the plain one. The empty set matches
     * anything, so it must come last as the fallback.
     */
    private StateListDrawable generateStateListDrawable() {
        StateListDrawable states = new StateListDrawable();
        // selected___or_focused
        Drawable dSSPF = this.generateMarker(true);
        // not__selected___or_pressed
        Drawable dN = this.generateMarker(false);
        // -------------------------------
        states.addState(new int[] { stateSelected }, dSSPF);
        states.addState(new int[] { statePressed }, dN);
        states.addState(new int[] { stateFocused }, dSSPF);
        states.addState(new int[] {}, dN);
        return states;        
    }
    
    /**
     * markerLayout and label must be set before the marker is generated, because generateMarker
     * reads both. c must be non-null for getResources.
     */
    public CustomItem(GeoPoint point, String name, String desc, FrameLayout layout, Context c) {
        super(point, name, desc);
        markerLayout = layout;
        this.label = name;
        this.context = c;
        this.res = c.getResources();
        marker = generateStateListDrawable();
    }
}
